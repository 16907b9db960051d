/*
 * Builds a centred panel for picking one of four soldier skins and handles touch selection on it.
 * The constructor lays out a background, a soldier preview, a column of four SkinSelectButtons, a
 * title and description column and four stat bars, then marks the soldier's current skin. A touch
 * goes through checkTouch on press, which finds the hit button and deselects the old one. endTouch
 * on release then calls selectSoldierSkin, which updates the preview, texts, bars and locked
 * message. selectedSkinType and prevTouchedButton always hold the last applied choice, and callers
 * read them through the getters.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SkinSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.SkinStatsBar;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkinSelectBlock {
    float blockPadding = 40 * GameConstants.RATIO_1920;
    int playerCash = 0;
    SkinSelectButton touchedButton = null;
    SkinSelectButton prevTouchedButton = null;

    String selectedSkinType;

    BitmapFont wsFontBold;

    SoldierModel soldierModel;
    ArmySelectItem armySelectItem;
    MySprite backgroundSprite;
    Vector2 backgroundSpriteSize;
    /**
     * Stat values per skin, indexed 0 to 3 in the order RECRUIT, RIFLEMAN, MGUNNER, SNIPER, the
     * same indices selectSoldierSkin uses for the buttons. For example, index 2 gives damage 80,
     * accuracy 30, movement 25 and visibility 55.
     */
    List<Integer> damage = Arrays.asList(30, 45, 80, 90);
    List<Integer> accuracy = Arrays.asList(20, 50, 30, 80);
    List<Integer> movement = Arrays.asList(45, 52, 25, 52);
    List<Integer> visibility = Arrays.asList(25, 55, 55, 80);
    /**
     * True while the applied skin's button is unavailable; draw paints skinLockedLabel only in
     * that state.
     */
    boolean isLowLevel = false;
    /**
     * Replaced by the localized string in the constructor; updateSkinAvailable appends the
     * required level to it.
     */
    String skinLockedText1 = "NEEDS LEVEL ";

    ArrayList<String> professionsList;
    ArrayList<SkinSelectButton> skinSelectButtons;

    float xPos;
    float yPos;
    float initialProfPosY;

    BitmapFont wsFontLight;
    Label.LabelStyle labelStyleTitleSelect;
    Label labelTitleSelect;

    float rankTitle_width;
    float rankTitle_xPos;
    Label labelRankTitle;
    Label labelRankDescription;
    Label skinLockedLabel;

    /**
     * Built once in the constructor, already wrapped to the description column width, and swapped
     * into labelRankDescription on each selection.
     */
    private final String RECRUIT_DESCRIPTION;
    private final String RIFLEMAN_DESCRIPTION;
    private final String MGUNNER_DESCRIPTION;
    private final String SNIPER_DESCRIPTION;

    SkinStatsBar damageBar;
    SkinStatsBar accuracyBar;
    SkinStatsBar movementBar;
    SkinStatsBar visibilityBar;
    String skinLockedText2;

    /**
     * height becomes the background's drawn height, while its width comes from the sprite width
     * scaled by RATIO_1920. gridIndex is only passed on to the preview.
     */
    public SkinSelectBlock(SoldierModel soldierModel, int gridIndex, float height) {
        this.soldierModel = soldierModel;
        backgroundSprite = GameAssetManager.getGuiPixSprite("skin_select_screen_background");
        backgroundSpriteSize = new Vector2(backgroundSprite.getWidth() * GameConstants.RATIO_1920, height);

        skinLockedText1 = MainGameActivity.getString("skinLockedText1");

        // Centres the background on screen. For example, a 1920 px screen and a 1200 px background
        // give xPos = 960 - 600 = 360.
        xPos = GameConstants.SCREEN_WIDTH_PX * 0.5f - backgroundSpriteSize.x * 0.5f;
        yPos = (GameConstants.SCREEN_HEIGHT_PX - backgroundSpriteSize.y) * 0.5f;

        armySelectItem = new ArmySelectItem(
                soldierModel,
                gridIndex,
                0,
                new Vector2(backgroundSpriteSize.y * 0.5f + 40, backgroundSpriteSize.y),
                GameConstants.PlayScreenType.CAREER);
        armySelectItem.setIsShowBackground(false);
        armySelectItem.setIsShowUpdateButton(false);
        armySelectItem.setPosX(xPos);
        armySelectItem.setPosY(yPos);
        armySelectItem.removeGlowActors();

        professionsList = new ArrayList<String>();
        skinSelectButtons = new ArrayList<SkinSelectButton>();

        // Titles are added in the fixed order RECRUIT, RIFLEMAN, MGUNNER, SNIPER. Button i takes
        // its id from PROFESSIONS_LIST at i, and selectSoldierSkin selects buttons 0 to 3 by these
        // names, so both lists must use the same order.
        professionsList.add(GameConstants.getSkinTitle("RECRUIT"));
        professionsList.add(GameConstants.getSkinTitle("RIFLEMAN"));
        professionsList.add(GameConstants.getSkinTitle("MGUNNER"));
        professionsList.add(GameConstants.getSkinTitle("SNIPER"));

        // The button column starts 120 * RATIO_1920 right of the preview, and its first button's
        // top edge is 100 * RATIO_1920 below the background's top.
        float profX = xPos + armySelectItem.getWidth() + 120 * GameConstants.RATIO_1920;
        float profY = yPos + backgroundSpriteSize.y - 100 * GameConstants.RATIO_1920;
        // Kept as the top edge of the first button, which also serves as the bottom edge of both
        // title labels.
        initialProfPosY = profY;
        float profPad = 20 * GameConstants.RATIO_1920;
        float profWidth = armySelectItem.getWidth();
        profWidth = GameConstants.RATIO_1920;

        int index = 0;
        for (String prof : professionsList) {
            final String skinType = GameConstants.PROFESSIONS_LIST.get(index);
            int minLevelToUnlockSkin = GameConstants.getLevelToUnlockSkin(skinType);
            System.out.println("--------> skin: " + skinType + " | minLevelToUnlockSkin = " + minLevelToUnlockSkin + " | soldierModel.getType() = " + soldierModel.getType());
            // A skin is offered only if it differs from the soldier's current type and the
            // soldier's level is at least that skin's unlock level. The soldier's own type is
            // therefore always shown as unavailable.
            boolean isAvailable = !(skinType.equals(soldierModel.getType())) && soldierModel.getLevel() >= minLevelToUnlockSkin;
            SkinSelectButton sb = new SkinSelectButton(skinType, prof, new Vector2(profX, profY), isAvailable);
            // SkinSelectButton moves its position down by its own height, so the Vector2 passed in
            // is the button's top edge. Stepping profY by height plus padding stacks the buttons
            // downward, for example tops at profY, profY - 80 and profY - 160 for a 60 px button
            // and a 20 px gap.
            profY -= sb.getHeight() + profPad;
            skinSelectButtons.add(sb);
            index++;
        }

        // The AssetManager returns one shared font instance. The colour and scale set here also
        // apply to the buttons built above, which set their own scale of RATIO_1920 on the same
        // font.
        wsFontLight = GameAssetManager.getInstance().get("fonts/ws_font2.fnt", BitmapFont.class);
        wsFontLight.setColor(Color.valueOf("#cfde2a"));
        wsFontLight.setUseIntegerPositions(false);
        wsFontLight.getData().setScale(1.0f);
        wsFontLight.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        labelStyleTitleSelect = new Label.LabelStyle(wsFontLight, Color.valueOf("#fcff00"));

        labelTitleSelect = new Label(MainGameActivity.getString("selectSpeciality") + ": ", labelStyleTitleSelect);
        labelTitleSelect.setAlignment(Align.center);
        // This reduces to 100 * RATIO_1920, the strip between the background's top and the first
        // button, and both title labels are centred in it.
        float titleHeight = backgroundSpriteSize.y - (initialProfPosY - yPos);
        System.out.println("----------------> titleHeight = " + titleHeight);
        labelTitleSelect.setBounds(skinSelectButtons.get(0).getPosX(), initialProfPosY, skinSelectButtons.get(0).getWidth(), titleHeight);
        // The right column is as wide as the gap from the panel's left edge to the buttons. It
        // ends one such width before the panel's right edge, since rankTitle_xPos + width = xPos +
        // backgroundSpriteSize.x - width.
        rankTitle_width = profX - xPos;
        rankTitle_xPos = profX + backgroundSpriteSize.x - rankTitle_width * 2;
        labelRankTitle = new Label("COMMANDER", labelStyleTitleSelect);
        labelRankTitle.setBounds(rankTitle_xPos, initialProfPosY, rankTitle_width, titleHeight);
        labelRankTitle.setAlignment(Align.center);

        float labelRankDescriptionHeight = 280 * GameConstants.RATIO_1920;
        // The description box hangs below the title strip, its top level with the first button's
        // top.
        float labelRankDescriptionY = initialProfPosY - labelRankDescriptionHeight;
        Label.LabelStyle labelRankStyle = new Label.LabelStyle(wsFontLight, Color.valueOf("ffffff"));
        labelRankDescription = new Label("", labelRankStyle);
        labelRankDescription.setBounds(rankTitle_xPos, labelRankDescriptionY, rankTitle_width, labelRankDescriptionHeight);
        labelRankDescription.setAlignment(Align.topLeft);

        System.out.println("rankTitle_width = " + rankTitle_width);
        Label.LabelStyle lockedLabelStyle = new Label.LabelStyle(wsFontLight, Color.valueOf("aeaeae"));
        skinLockedLabel = new Label(
                "",
                lockedLabelStyle);
        // After the loop profY is where a fifth button's top would be, so the locked message sits
        // 90 * RATIO_1920 below that, under the button column.
        skinLockedLabel.setBounds(
                skinSelectButtons.get(0).getPosX() - 20 * GameConstants.RATIO_1920,
                profY - 90 * GameConstants.RATIO_1920,
                rankTitle_width,
                20 * GameConstants.RATIO_1920);

        // Descriptions wrap 50 * RATIO_1920 narrower than the column so their text stays inside
        // it.
        float makeTextNarrower = 50 * GameConstants.RATIO_1920;
        RECRUIT_DESCRIPTION = GfxUtils.insertNewlineChars(MainGameActivity.getString("recruitDescription"), rankTitle_width - makeTextNarrower, wsFontLight);
        RIFLEMAN_DESCRIPTION = GfxUtils.insertNewlineChars(MainGameActivity.getString("riflemanDescription"), rankTitle_width - makeTextNarrower, wsFontLight);
        MGUNNER_DESCRIPTION = GfxUtils.insertNewlineChars(MainGameActivity.getString("mgunnerDescription"), rankTitle_width - makeTextNarrower, wsFontLight);
        SNIPER_DESCRIPTION = GfxUtils.insertNewlineChars(MainGameActivity.getString("sniperDescription"), rankTitle_width - makeTextNarrower, wsFontLight);


        // Bars setup -----

        float spaceBetweenBars = 25 * GameConstants.RATIO_1920; // that's a constant gap between bars
        // The height of a capital letter is used as the height of each bar's caption line.
        float statsBarTextHeight = GfxUtils.getTextFontHeight(wsFontLight, "T");
        float statsBarSizeDefault = 50 * GameConstants.RATIO_1920;
        float skinDescriptionPadding = 70 * GameConstants.RATIO_1920;

        // Calculate if the 4 bars will surpass bottom edge.
        // Soldier stats bars are displayed at the lowest part of skin selection menu, right under 'skin description' string
        float initialYPos = labelRankDescriptionY - skinDescriptionPadding;
        float statsBarsCount = 4;
        // Estimated height of the four bars. Each bar takes its bar height, a caption line and the
        // gap below it.
        float statsBarsTotalHeight = (statsBarSizeDefault + statsBarTextHeight + spaceBetweenBars) * statsBarsCount;
        float statsBarFutureY = initialYPos - statsBarsTotalHeight;
        // The test is against the background's bottom edge. The overlap adds yPos, so the shrunk
        // layout ends at that edge.
        if (statsBarFutureY < yPos) {
            // Stats bars will surpass outer bounds. We'll re-calculate their height to fit inside.
            float statsBarOverlap = -1 * statsBarFutureY + yPos; // surpass value + screen padding
            // Part of the overlap is taken from the description padding, the rest is split between the bars
            float descriptionPaddingMinus = statsBarOverlap / 2.5f;
            // Worked example: an overlap of 100 takes 40 from the description padding and 15 from
            // each of the four bars, which makes up the full 100.
            float statsBarHeightMinus = (statsBarOverlap - descriptionPaddingMinus)/statsBarsCount;
            skinDescriptionPadding -= descriptionPaddingMinus;
            statsBarSizeDefault -= statsBarHeightMinus;
            System.out.println("statsBarFutureY = " + statsBarFutureY + " | statsBarOverlap =  " + statsBarOverlap + " | initialYPos = " + initialYPos);
            System.out.println("descriptionPaddingMinus = " + descriptionPaddingMinus + " | statsBarHeightMinus = " + statsBarHeightMinus);
            System.out.println("statsBarDefaultHeight = " + statsBarSizeDefault + " | skinDescriptionPaddingBottom = " + skinDescriptionPadding);
            System.out.println("statsBarFutureY #2 = " + (labelRankDescriptionY - skinDescriptionPadding - statsBarsCount * (statsBarTextHeight + statsBarSizeDefault + spaceBetweenBars)));
        } else {
            System.out.println("statsBarFutureY = " + statsBarFutureY);
        }

        // The bars stack down from the point below the description. Their starting values of 40,
        // 60, 20 and 60 stay in place only until selectSoldierSkin calls selectSkinBars, which
        // happens at once unless the soldier has no type.
        damageBar = new SkinStatsBar(
                MainGameActivity.getString("statsDamage") + ":",
                new Vector2(rankTitle_xPos, labelRankDescriptionY - skinDescriptionPadding),
                new Vector2(rankTitle_width - 40 * GameConstants.RATIO_1920, statsBarSizeDefault),
                40);

        // Every next bar starts at the previous bar's y minus damageBar's height and the gap, and
        // all four share damageBar's bar size.
        accuracyBar = new SkinStatsBar(
                MainGameActivity.getString("statsAccuracy") + ":",
                new Vector2(rankTitle_xPos, damageBar.getPosition().y - damageBar.getHeight() - spaceBetweenBars),
                damageBar.getBarSize(),
                60);

        movementBar = new SkinStatsBar(
                MainGameActivity.getString("statsMovement") + ":",
                new Vector2(rankTitle_xPos, accuracyBar.getPosition().y - damageBar.getHeight() - spaceBetweenBars),
                damageBar.getBarSize(),
                20);

        visibilityBar = new SkinStatsBar(
                MainGameActivity.getString("statsVisibility") + ":",
                new Vector2(rankTitle_xPos, movementBar.getPosition().y - damageBar.getHeight() - spaceBetweenBars),
                damageBar.getBarSize(),
                60);

        // ----------


        skinLockedText2 = GfxUtils.insertNewlineChars(MainGameActivity.getString("skinLockedText2"), rankTitle_width, wsFontLight);


        // Must run last, because applying a skin writes to the labels, descriptions and bars built
        // above.
        initSoldierSkin();
    }

    /**
     * A soldier with no type gets the first button and a preview flagged available. The title,
     * description and locked state are left untouched, and prevTouchedButton is the first button.
     */
    private void initSoldierSkin() {
        if (soldierModel.getType() == null) {
            skinSelectButtons.get(0).setSelected(true);
            prevTouchedButton = skinSelectButtons.get(0);
            armySelectItem.setSoldierType(skinSelectButtons.get(0).getId(), true);
            selectedSkinType = skinSelectButtons.get(0).getId();
        } else {
            // For a soldier with a type, its own button is unavailable. It is selected here
            // anyway, and the locked message shows skinLockedText2.
            selectSoldierSkin(soldierModel.getType());
        }
    }

    public void setRepeatedImage() {
        armySelectItem.setRepeatedImage();
    }

    /**
     * Painted back to front: the background first, then the preview, buttons, labels and bars on
     * top of it.
     */
    public void draw(Batch batch) {
        batch.draw(
                backgroundSprite.getTexture(),
                xPos,
                yPos,
                backgroundSprite.getOriginX(),
                backgroundSprite.getOriginY(),
                backgroundSpriteSize.x,
                backgroundSpriteSize.y,
                1,
                1,
                0
        );

        armySelectItem.draw(batch);

        for (SkinSelectButton sb : skinSelectButtons) {
            sb.draw(batch);
        }

        labelTitleSelect.draw(batch, 1);
        labelRankTitle.draw(batch, 1);
        labelRankDescription.draw(batch, 1);

        damageBar.draw(batch);
        accuracyBar.draw(batch);
        movementBar.draw(batch);
        visibilityBar.draw(batch);

        if (isLowLevel) {
            skinLockedLabel.draw(batch, 1);
        }

    }

    /**
     * Called on press. It clears the last hit and then tests every button without stopping early,
     * so if buttons overlap the last one hit wins. It returns true if any button was hit.
     */
    public boolean checkTouch(Vector2 pos) {
        touchedButton = null;
        boolean isTouched = false;
        for (SkinSelectButton sb : skinSelectButtons) {
            System.out.println("---------> touchedElement = " + sb.getId() + " | isTouched = " + isTouched);
            // The button's checkTouch marks itself selected as a side effect.
            if (sb.checkTouch(pos)) {
                isTouched = true;
                // Only the previous selection is cleared here, and prevTouchedButton keeps
                // pointing to it until endTouch applies the new choice.
                if (prevTouchedButton != null && !sb.getId().equals(prevTouchedButton.getId())) {
                    prevTouchedButton.setSelected(false);
                }
                touchedButton = sb;
            }
        }
        return isTouched;
    }

    /**
     * Called on release. It applies the button found by the last checkTouch, if any, and then
     * clears it so a second release does nothing.
     */
    public void endTouch() {
        if (touchedButton != null) {
            selectSoldierSkin(touchedButton.getId());
            touchedButton = null;
        }
    }

    /**
     * Applies one skin by id, updating the button highlight, preview, selectedSkinType, title,
     * description, bars and locked message. An id outside the four cases leaves everything
     * unchanged.
     */
    private void selectSoldierSkin(String skinType) {
        switch (skinType) {
            case "RECRUIT":
                String recruitTitle = GameConstants.getSkinTitle("RECRUIT");
                System.out.println("select skin '" + recruitTitle + "'");
                skinSelectButtons.get(0).setSelected(true);
                prevTouchedButton = skinSelectButtons.get(0);
                // The preview gets the button's availability flag along with the skin type.
                armySelectItem.setSoldierType("RECRUIT", skinSelectButtons.get(0).isAvailable);
                selectedSkinType = "RECRUIT";
                labelRankTitle.setText(recruitTitle);
                labelRankDescription.setText(RECRUIT_DESCRIPTION);
                // updateSkinAvailable must run after prevTouchedButton is reassigned above,
                // because it reads that field.
                selectSkinBars(0);
                updateSkinAvailable();
                break;
            case "RIFLEMAN":
                String riflemanTitle = GameConstants.getSkinTitle("RIFLEMAN");
                System.out.println("select skin '" + riflemanTitle + "'");
                skinSelectButtons.get(1).setSelected(true);
                prevTouchedButton = skinSelectButtons.get(1);
                armySelectItem.setSoldierType("RIFLEMAN", skinSelectButtons.get(1).isAvailable);
                selectedSkinType = "RIFLEMAN";
                labelRankTitle.setText(riflemanTitle);
                labelRankDescription.setText(RIFLEMAN_DESCRIPTION);
                selectSkinBars(1);
                updateSkinAvailable();
                break;
            case "MGUNNER":
                String mgunnerTitle = GameConstants.getSkinTitle("MGUNNER");
                System.out.println("select skin '" + mgunnerTitle + "'");
                skinSelectButtons.get(2).setSelected(true);
                prevTouchedButton = skinSelectButtons.get(2);
                armySelectItem.setSoldierType("MGUNNER", skinSelectButtons.get(2).isAvailable);
                selectedSkinType = "MGUNNER";
                labelRankTitle.setText(mgunnerTitle);
                labelRankDescription.setText(MGUNNER_DESCRIPTION);
                selectSkinBars(2);
                updateSkinAvailable();
                break;
            case "SNIPER":
                String sniperTitle = GameConstants.getSkinTitle("SNIPER");
                System.out.println("select skin '" + sniperTitle + "'");
                skinSelectButtons.get(3).setSelected(true);
                prevTouchedButton = skinSelectButtons.get(3);
                armySelectItem.setSoldierType("SNIPER", skinSelectButtons.get(3).isAvailable);
                selectedSkinType = "SNIPER";
                labelRankTitle.setText(sniperTitle);
                labelRankDescription.setText(SNIPER_DESCRIPTION);
                selectSkinBars(3);
                updateSkinAvailable();
                break;
        }
    }

    /**
     * Sets the locked message for the button stored in prevTouchedButton. Available buttons hide
     * the message.
     */
    private void updateSkinAvailable() {
        int levelToUnlockSkin = GameConstants.getLevelToUnlockSkin(prevTouchedButton.getId());
        System.out.println("---------> prevTouchedButton.getId() = " + prevTouchedButton.getId() + " | levelToUnlock = " + levelToUnlockSkin);
        if (!prevTouchedButton.isAvailable && soldierModel.getLevel() < levelToUnlockSkin) {
            isLowLevel = true;
            skinLockedLabel.setText(skinLockedText1 + " " + levelToUnlockSkin);
        } else if (!prevTouchedButton.isAvailable) {
            isLowLevel = true;
            skinLockedLabel.setText(skinLockedText2);
        } else {
            isLowLevel = false;
        }
    }

    /**
     * index is the position 0 to 3 used in the stat lists.
     */
    private void selectSkinBars(int index) {
        damageBar.setProgressVal(damage.get(index));
        accuracyBar.setProgressVal(accuracy.get(index));
        movementBar.setProgressVal(movement.get(index));
        visibilityBar.setProgressVal(visibility.get(index));
    }

    public float getPosY() {
        return yPos;
    }

    /**
     * Id of the last applied skin, which may be an unavailable one; it is null only before any
     * skin is applied.
     */
    public String getSelectedSkinType() {
        return selectedSkinType;
    }

    /**
     * The button of the last applied skin. Callers can check isAvailable() on it before accepting
     * the choice.
     */
    public SkinSelectButton getPrevTouchedButton() {
        return prevTouchedButton;
    }
}
