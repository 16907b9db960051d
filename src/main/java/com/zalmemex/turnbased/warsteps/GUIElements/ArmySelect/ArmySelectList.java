/*
 * Builds and manages the row of soldier cards: one card per owned soldier, then empty purchase
 * slots up to five, each priced from a fixed table and locked when cash falls short. Cards are
 * laid out left to right with equal padding. The list keeps its own x offset, total width and
 * height so moveDX can scroll all cards together within bounds. Touch goes through checkTouch and
 * then endTouch, which remembers the released card for getTouchedItem. updateSoldiersList rebuilds
 * the cards in place, setCardSize re-lays them out, and most other methods pass one call on to
 * every card.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class ArmySelectList {
    ArrayList<ArmySelectItem> armySelectItems;
    float listWidth = 0f, listHeight;
    float elementsPadding = 40f* GameConstants.RATIO_1920;
    int soldiersCountDefault = 5; // Сколько слотов показывать
    /**
     * Price of the next soldier, indexed by how many are already owned; six entries, so only
     * indexes 0 to 5 are valid.
     */
    ArrayList<Integer> soldiersPrice;
    int currentSoldierPrice = 0;
    float xPos, yPos, initilalPosX, xLeftMaxPos, xRightMaxPos;
    Vector2 cardSize = new Vector2();
    boolean isMultiplayer = false;
    ArmySelectItem touchedItem;
    GameConstants.PlayScreenType screenType;

    public ArmySelectList(float xStart, ArrayList<SoldierModel> soldiers, int cash, Vector2 selectedCardSize, boolean isMultiplayer, GameConstants.PlayScreenType screenType) {
        xPos = xStart;
        initilalPosX = xPos;
        armySelectItems = new ArrayList<>();
        this.cardSize = selectedCardSize;
        this.isMultiplayer = isMultiplayer;
        this.screenType = screenType;
        soldiersPrice = new ArrayList<>();
        soldiersPrice.add(0);
        soldiersPrice.add(150);
        soldiersPrice.add(300);
        soldiersPrice.add(500);
        soldiersPrice.add(1000);
        soldiersPrice.add(500);
        for(SoldierModel soldier : soldiers) {
            addItem(soldier, false, 0);
        }
        // With more than five soldiers this lookup throws IndexOutOfBoundsException, so a
        // successfully built list always holds exactly five cards.
        currentSoldierPrice = soldiersPrice.get(soldiers.size());

        // Добавляем если не хватает
        for (int i=soldiers.size(); i<soldiersCountDefault; i++) {
            // Every empty slot uses the price at soldiers.size(), not at i: with two soldiers and
            // cash 200, all three slots cost 300 and are locked.
            if (cash >= soldiersPrice.get(soldiers.size())) {
                addItem(null, false, soldiersPrice.get(soldiers.size()));
            } else {
                addItem(null, true, soldiersPrice.get(soldiers.size()));
            }
        }
        for(ArmySelectItem item : armySelectItems) {
            // The sum includes the padding after the last card, e.g. five cards 300 wide with
            // padding 40 give 1700.
            listWidth += item.getWidth() + elementsPadding;
        }

    }

    public void setRepeatedImage() {
        for(ArmySelectItem item : armySelectItems) {
            item.setRepeatedImage();
        }
    }

    public void draw(Batch batch) {
        for(ArmySelectItem item : armySelectItems) {
            item.draw(batch);
        }
    }

    public void setPosX(float xPosList) {
        xPos = xPosList;
    }

    public void setPosY(float yPosList) {
        yPos = yPosList;
        for(ArmySelectItem item : armySelectItems) {
            item.setPosY(yPos);
        }
    }

    public void initSoldierType() {
        for (ArmySelectItem item : armySelectItems) {
            item.initSoldierType();
        }
    }

    public float getItemWidth() {
        if (armySelectItems != null && armySelectItems.size() > 0) {
            return armySelectItems.get(0).getWidth();
        }
        return 0;
    }

    public float getListWidth() {
        return listWidth;
    }

    public float getHeight() {
        return listHeight;
    }

    public int getCurrentSoldierPrice() {
        return currentSoldierPrice;
    }

    /**
     * Clamps the scroll so the row goes left no further than -|listWidth - screen width| and right
     * no further than its start x; the step is adjusted before the cards are shifted, so they stay
     * in line with xPos.
     */
    public void moveDX(float directionX) {
        float xBeforeMove = xPos;
        if (directionX < 0 && Math.abs(xBeforeMove + directionX) >= Math.abs(listWidth - GameConstants.SCREEN_WIDTH_PX)) {
            // Example: listWidth 2400 on a 1920 screen gives a limit of -480; at xPos -400, a step
            // of -200 becomes -80 and xPos ends at -480.
            directionX = (Math.abs(listWidth - GameConstants.SCREEN_WIDTH_PX)*-1f) - xBeforeMove;
            xPos = Math.abs(listWidth - GameConstants.SCREEN_WIDTH_PX)*-1f;
        }
        else if (xPos + directionX >= initilalPosX) { // Правая граница экрана
            // Any move that would reach or pass the start snaps to it, e.g. xPos -50 with +100
            // becomes a step of +50.
            directionX = initilalPosX - xBeforeMove;
            xPos = initilalPosX;
        }
        else {
            xPos += directionX;
        }
        // Move elements
        for(ArmySelectItem item : armySelectItems) {
            float posX = item.getPosX();
            item.setPosX(posX + directionX);
        }

    }

    public void addItem(SoldierModel soldierModel, boolean isLock, int price) {
        // Добавляет слот в список. Если солдат не задан - показываем как кнопку меню
        ArmySelectItem item = new ArmySelectItem(soldierModel, armySelectItems.size()+1, price, cardSize, screenType);
        // The list height follows the last card added.
        listHeight = item.getHeight();

        float posX;
        if (armySelectItems.size() == 0) {
            // The first card starts at the current scroll offset, so a rebuild keeps the row where
            // it was scrolled.
            posX = xPos;
        } else {
            // Each later card starts at the previous card's right edge plus the padding.
            posX = armySelectItems.get(armySelectItems.size()-1).getPosX() + armySelectItems.get(armySelectItems.size()-1).getWidth() + elementsPadding;
        }
        item.setIsLock(isLock);
        if (soldierModel == null) {
            item.setMenuButton();
        }
        item.setPosX(posX);
        item.setMultiplayer(isMultiplayer);
        armySelectItems.add(item);

        item.setSize(cardSize);
    }

    public boolean checkTouch(Vector2 touchVec) {
        for(ArmySelectItem item : armySelectItems) {
            if (item.checkTouch(touchVec)) { // Если прикоснулись к элементу внутри списка
                return true;
            }
        }
        return false;
    }

    public String endTouch() {
        for(ArmySelectItem item : armySelectItems) {
            if (item.getIsTouched()) {
                // Stored for getTouchedItem; when no card is touched, null is returned and the
                // earlier touchedItem is kept.
                touchedItem = item;
                return item.endTouch(); //  uiEventName
            }
        }
        return null;
    }

    public ArmySelectItem getTouchedItem() {
        return touchedItem;
    }

    public void makeLevelGlow() {
        for(ArmySelectItem item : armySelectItems) {
            item.makeGlowLevel();
        }
    }

    public void makeGlowHealth() { for(ArmySelectItem item : armySelectItems) {
        item.makeGlowHealth();
        }
    }
    public void makeGlowSteps() { for(ArmySelectItem item : armySelectItems) {
        item.makeGlowSteps();
        }
    }
    public void makeGlowExp() { for(ArmySelectItem item : armySelectItems) {
        item.makeGlowExp();
        }
    }

    public Vector2 getSecondCardUpdateButtonPos() {
        if (armySelectItems.size() > 1) {
            return armySelectItems.get(1).getUpdateButtonPos();
        } else {
            return new Vector2(0, 0);
        }
    }

    public Vector2 getCardBuyButtonPos() {
        // Ищем первую закрытую
        for (ArmySelectItem item : armySelectItems) {
            if (item.getIsLock()) {
                return item.getBuyButtonPos();
            }
        }
        // Reached only when no card is locked; the second card exists because the list always
        // holds five cards.
        return armySelectItems.get(1).getUpdateButtonPos();
    }
    public Vector2 getCardBuyButtonSize() {
        // Ищем первую закрытую
        for (ArmySelectItem item : armySelectItems) {
            if (item.getIsLock()) {
                return item.getBuyButtonSize();
            }
        }
        return armySelectItems.get(1).getUpdateButtonSize();
    }

    public Vector2 getSecondCardUpdateButtonSize() {
        if (armySelectItems.size() > 1) {
            return armySelectItems.get(1).getUpdateButtonSize();
        } else {
            return new Vector2(0, 0);
        }
    }

    public void updateSoldiersList(ArrayList<SoldierModel> soldiers, int cash) {
        armySelectItems.clear();
        for(SoldierModel soldier : soldiers) {
            addItem(soldier, false, 0);
        }
        currentSoldierPrice = soldiersPrice.get(soldiers.size());

        // Добавляем если не хватает
        for (int i=soldiers.size(); i<soldiersCountDefault; i++) {
            if (cash >= soldiersPrice.get(soldiers.size())) {
                addItem(null, false, soldiersPrice.get(soldiers.size()));
            } else {
                addItem(null, true, soldiersPrice.get(soldiers.size()));
            }
        }
        // New cards get their images and then the stored y, because addItem sets only x, size and
        // flags.
        setRepeatedImage();
        // set positions
        setPosY(yPos);
    }

    public void setCardSize(Vector2 cardSize) {
        // Re-lays out all cards at the new size: the first keeps its x, each later one follows the
        // previous card's right edge plus padding, and width and height are recomputed.
        listHeight = cardSize.y;
        this.cardSize = cardSize;
        listWidth = 0f;
        ArmySelectItem prev = null;
        for(ArmySelectItem item : armySelectItems) {
            item.setSize(cardSize);
            if (prev != null) {
                item.setPosX(prev.getPosX() + prev.getWidth() + elementsPadding);
            }
            prev = item;
            listWidth += item.getWidth() + elementsPadding;
        }
    }


    public void setSoldierSkin(int soldierId, String skinItem) {
        // Unknown skin names fall back to RECRUIT; every card whose soldier id matches gets the
        // new type.
        String soldierType = "RECRUIT";
        if (skinItem.equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
            soldierType = "RECRUIT";
        }
        else if (skinItem.equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            soldierType = "RIFLEMAN";
        }
        else if (skinItem.equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
            soldierType = "MGUNNER";
        }
        else if (skinItem.equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            soldierType = "SNIPER";
        }
        for(ArmySelectItem item : armySelectItems) {
            if (item.getSoldierId() == soldierId) {
                item.setSoldierType(soldierType, true);
            }
        }
    }
}
