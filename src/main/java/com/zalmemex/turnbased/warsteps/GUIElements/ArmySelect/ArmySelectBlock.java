/*
 * Places a horizontally scrolling row of soldier cards inside a band that starts at topBarYPos and
 * is heightBlock tall. It forwards drawing, touch, scrolling, highlighting and layout queries to
 * the ArmySelectList it owns. The constructor fixes the row's left edge at the padding and centres
 * the row vertically in the band. After that, callers move the row with setYpos and moveDX and
 * read its geometry back to place buttons. Touch handling takes two calls: checkTouch on press,
 * then endTouch on release, which returns the event name of the touched card.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class ArmySelectBlock {
    ArmySelectList armySelectList;
    float blockPadding, yPos, xPos;
    boolean isMultiplayer = false;
    int playerCash;

    public ArmySelectBlock(float heightBlock, ArrayList<SoldierModel> soldiers, int cash, Vector2 selectedCardSize, float topBarYPos, boolean isMultiplayer, GameConstants.PlayScreenType screenType) {
        blockPadding = 40f* GameConstants.RATIO_1920;
        this.playerCash = cash;

        xPos = blockPadding;
        armySelectList = new ArmySelectList(xPos, soldiers, playerCash, selectedCardSize, isMultiplayer, screenType);
        // Centres the cards in the band: topBarYPos 100, heightBlock 500 and card height 300 give
        // yPos 100 + 100 = 200.
        yPos = topBarYPos + (heightBlock - selectedCardSize.y) * 0.5f;
        armySelectList.setPosY(yPos);
        armySelectList.initSoldierType();
    }

    public void setRepeatedImage() {
        armySelectList.setRepeatedImage();
    }
    public void draw(Batch batch) {
        armySelectList.draw(batch);
    }

    public void setYpos(float newYpos) {
        yPos = newYpos;
        armySelectList.setPosY(yPos);
    }

    public void setCardSize(Vector2 cardSize) {
        armySelectList.setCardSize(cardSize);
    }

    public float getPosY() {
        return yPos;
    }
    public float getItemWidth() {
        return armySelectList.getItemWidth();
    }

    public float getHeight() {
        return armySelectList.getHeight();
    }

    public float getButtonPadding(float heightLowerBar) {
        // Half the distance from heightLowerBar up to the cards, e.g. yPos 200 and a lower bar
        // height of 80 give 60.
        return (yPos - heightLowerBar) * 0.5f;
    }

    public int getCurrentSoldierPrice() {
        return armySelectList.getCurrentSoldierPrice();
    }

    /**
     * Claims any touch whose y falls within the cards' vertical span, whatever its x, and returns
     * true even when the list finds no card under it; touches outside the span are left for other
     * handlers.
     */
    public boolean checkTouch(float tX, float tY) {
        if (tY >= yPos && tY <= yPos + armySelectList.getHeight()) {
            armySelectList.checkTouch(new Vector2(tX, tY));
            return true;
        }
        return false;
    }

    public String endTouch() {
        return armySelectList.endTouch();
    }

    public void makeGlowLevel() {
        armySelectList.makeLevelGlow();
    }
    public void makeGlowHealth() { armySelectList.makeGlowHealth();}
    public void makeGlowSteps() { armySelectList.makeGlowSteps(); }
    public void makeGlowExp() { armySelectList.makeGlowExp(); }

    public ArmySelectItem getTouchedItem() {
        return armySelectList.getTouchedItem();
    }

    public void moveDX(float deltaX) {
        armySelectList.moveDX(deltaX);
    }

    public void updateSoldiersList(ArrayList<SoldierModel> soldiers, int cash) {
        // Keeps the cash copy in step before the list rebuilds its slots and locks from it.
        this.playerCash = cash;
        armySelectList.updateSoldiersList(soldiers, playerCash);
    }

    public Vector2 getSecondCardUpdateButtonPos() {
        return armySelectList.getSecondCardUpdateButtonPos();
    }
    public Vector2 getSecondCardUpdateButtonSize() {
        return armySelectList.getSecondCardUpdateButtonSize();
    }

    public Vector2 getCardBuyButtonPos() {
        return armySelectList.getCardBuyButtonPos();
    }
    public Vector2 getCardBuyButtonSize() {
        return armySelectList.getCardBuyButtonSize();
    }

    public void setSoldierSkin(int soldierId, String skinItem) {
        armySelectList.setSoldierSkin(soldierId, skinItem);
    }
}
