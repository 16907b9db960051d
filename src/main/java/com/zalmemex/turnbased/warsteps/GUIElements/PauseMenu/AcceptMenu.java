/*
 * Shows a yes/no confirmation panel over a background strip, with a title, a grey description line
 * and two buttons, all sized from RATIO_1920 and placed by setMenuHeight. One shared instance is
 * built lazily and built again after dispose. Callers pick the question with setText or the two
 * text setters, pass touches to checkTouch and then endTouch, and get back either the stored
 * AcceptEnum on yes or EXIT_ACCEPT on no. The open flag is only stored here, for callers to set
 * and read.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;

import static com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptEnum.EXIT_ACCEPT;
import static com.zalmemex.turnbased.warsteps.MainGameActivity.getString;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.HALF_SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;

public class AcceptMenu {

    private static AcceptMenu instance;

    PauseBackground pauseBackground;
    /**
     * Button hit by the last successful checkTouch; endTouch reads it and then clears it.
     */
    MenuButton touchedButton = null;

    MenuButton declineButton;
    MenuButton acceptButton;

    Label acceptanceLabel, descriptionLabel;

    float menuTopPosY, menuHeight, buttonsPadding;

    String acceptanceText, descriptionText;
    /**
     * Set by setText and returned by endTouch when yes is chosen; it stays null until setText
     * runs, so a yes tap before then returns null.
     */
    AcceptEnum acceptType;

    boolean isOpen = false;

    float textPadding = 50 * RATIO_1920,
            paddingLeft = 70 * RATIO_1920;

    public static AcceptMenu getInstance() {
        if (instance == null) {
            instance = new AcceptMenu();
        }

        return instance;
    }

    /**
     * Both buttons get their width before setMenuHeight runs, because it reads the decline
     * button's height and the accept button's width to place them.
     */
    private AcceptMenu() {

        pauseBackground = new PauseBackground();
        pauseBackground.setRepeatedImage();

        declineButton = new MenuButton(getString("buttonNo"), 300 * RATIO_1920, true);
        acceptButton = new MenuButton(getString("buttonYes"), 300 * RATIO_1920, false);

        declineButton.setWidth(300 * RATIO_1920);
        acceptButton.setWidth(300 * RATIO_1920);

        declineButton.setRepeatedImage();
        acceptButton.setRepeatedImage();

        declineButton.setName("declineButton");
        acceptButton.setName("acceptButton");

        // The fonts from the asset manager are configured in place: scaled by RATIO_1920, with
        // linear filtering and non-integer positions, so scaled text renders smoothly.
        BitmapFont acceptanceFont = GameAssetManager.getInstance().get("fonts/roboto_55.fnt", BitmapFont.class);
        acceptanceFont.setUseIntegerPositions(false);
        acceptanceFont.getData().setScale(RATIO_1920);
        acceptanceFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont descriptionFont = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
        descriptionFont.setUseIntegerPositions(false);
        descriptionFont.getData().setScale(RATIO_1920);
        descriptionFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle acceptanceLabelStyle = new Label.LabelStyle(acceptanceFont, null);
        Label.LabelStyle descriptioLabelStyle = new Label.LabelStyle(descriptionFont, null);

        acceptanceLabel = new Label("", acceptanceLabelStyle);
        descriptionLabel = new Label("", descriptioLabelStyle);

        acceptanceLabel.setAlignment(Align.center);
        descriptionLabel.setColor(Color.valueOf("#9f9f9f"));
        descriptionLabel.setAlignment(Align.center);


        // The default panel is half the screen high.
        setMenuHeight(0.5f * SCREEN_HEIGHT_PX);

    }

    /**
     * The singleton is cleared first, so a later getInstance returns a new menu; the background is
     * released and nulled, and draw skips a null background.
     */
    public void dispose() {
        instance = null;

        if (pauseBackground != null) {
            pauseBackground.dispose();
        }

        pauseBackground = null;
    }

    public void draw(Batch batch) {

        if (pauseBackground != null) {
            pauseBackground.draw(batch);
        }

        declineButton.draw(batch);
        acceptButton.draw(batch);

        acceptanceLabel.draw(batch, 1f);
        descriptionLabel.draw(batch, 1f);

    }

    /**
     * Only the two level-exit types get texts here; any other type blanks both labels, so for
     * those types both lines must be filled with the two setters after this call.
     */
    public void setText(AcceptEnum type) {
        acceptType = type;

        switch (acceptType) {
            case MAIN_MENU_ACCEPT:
                acceptanceText = getString("exitLevelTitle");
                descriptionText = getString("exitLevelDescription");
                break;

            case PLAY_AGAIN_ACCEPT:
                acceptanceText = getString("playAgainQuestion");
                descriptionText = getString("exitLevelDescription");
                break;

            default:
                acceptanceText = "";
                descriptionText = "";
                break;
        }

        acceptanceLabel.setText(acceptanceText);
        descriptionLabel.setText(descriptionText);

    }

    public void setAcceptanceText(String text) {
        acceptanceText = text;
        acceptanceLabel.setText(acceptanceText);
    }

    public void setDescriptionText(String text) {
        descriptionText = text;
        descriptionLabel.setText(descriptionText);
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Worked example, with a 1080 px high screen and a ratio of 1: height 540 gives top 540 + 270
     * + 40 = 850 and bottom 310; with 100 px high buttons, buttonsPadding is (310 - 100) / 2 =
     * 105.
     */
    public void setMenuHeight(float height) {
        menuHeight = height;

        menuTopPosY = HALF_SCREEN_HEIGHT_PX + height * 0.5f + 40 * RATIO_1920;
        float menuBottomPosY = menuTopPosY - height;

        // This centres the buttons vertically in the space between the panel's bottom edge and the
        // bottom of the screen.
        buttonsPadding = (menuBottomPosY - declineButton.getHeight()) * 0.5f;

        declineButton.setPosition(new Vector2(paddingLeft, buttonsPadding));
        // The accept button mirrors the decline button from the right edge and copies its y, so
        // the decline button must be placed first.
        acceptButton.setPosition(new Vector2(SCREEN_WIDTH_PX - acceptButton.getWidth() - paddingLeft, declineButton.getYpos()));


        pauseBackground.setTopPosY(menuTopPosY);
        pauseBackground.setBottomPosY(menuTopPosY - height);
        pauseBackground.setBlockHeight(height);


        // The title box fills the top 70% of the panel, and its centre alignment puts the text in
        // the middle of that band.
        acceptanceLabel.setBounds(0, menuTopPosY - height * 0.7f,
                SCREEN_WIDTH_PX, height * 0.7f);
        // The top edge of the description box lies 40% of the panel height below the panel top,
        // and the box reaches down by the font scale plus twice textPadding.
        descriptionLabel.setBounds(0, menuTopPosY - height * 0.4f - descriptionLabel.getFontScaleY() - textPadding * 2,
                SCREEN_WIDTH_PX, descriptionLabel.getFontScaleY() + textPadding * 2);

    }

    /**
     * Overrides the y that setMenuHeight gave both buttons and puts them half the left padding
     * above the screen bottom; a later setMenuHeight moves them back.
     */
    public void setButtonsAlignBottom() {
        declineButton.setPosition(new Vector2(paddingLeft, paddingLeft * 0.5f));
        acceptButton.setPosition(new Vector2(SCREEN_WIDTH_PX - acceptButton.getWidth() - paddingLeft, paddingLeft * 0.5f));
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public AcceptEnum getAcceptType() {
        return acceptType;
    }

    /**
     * Decline is tested first, so a point inside both buttons counts as decline.
     */
    public boolean checkTouch(Vector2 touchPosition) {
        if (declineButton.checkTouch(touchPosition)) {
            touchedButton = declineButton;
            return true;
        }

        if (acceptButton.checkTouch(touchPosition)) {
            touchedButton = acceptButton;
            return true;
        }

        return false;
    }

    /**
     * Lets the button finish its touch, then maps it by the name set in the constructor: decline
     * gives EXIT_ACCEPT and accept gives the stored type. Because touchedButton is cleared, a
     * second call, or a call with no earlier hit, returns null.
     */
    public AcceptEnum endTouch() {

        if (touchedButton != null) {
            touchedButton.endTouch();

            if (touchedButton.getName().equals("declineButton")) {
                touchedButton = null;

                return EXIT_ACCEPT;

            } else {
                if (touchedButton.getName().equals("acceptButton")) {
                    touchedButton = null;

                    return acceptType;
                }
            }

        }

        return null;
    }

    /**
     * Only extended languages reload the button styles and the label fonts. Button captions are
     * read again for every language, but the label texts keep their old language until setText or
     * the setters run again.
     */
    public void updateLanguage(String lang) {
        if (LangUtils.getIsLangExtended(lang)) {

            declineButton.updateButtonStyle();
            acceptButton.updateButtonStyle();

            BitmapFont acceptanceFont = GameAssetManager.getInstance().get("fonts/roboto_55.fnt", BitmapFont.class);
            acceptanceFont.setUseIntegerPositions(false);
            acceptanceFont.getData().setScale(RATIO_1920);
            acceptanceFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            BitmapFont descriptionFont = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
            descriptionFont.setUseIntegerPositions(false);
            descriptionFont.getData().setScale(RATIO_1920);
            descriptionFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            Label.LabelStyle acceptanceLabelStyle = new Label.LabelStyle(acceptanceFont, null);
            Label.LabelStyle descriptioLabelStyle = new Label.LabelStyle(descriptionFont, null);

            acceptanceLabel.setStyle(acceptanceLabelStyle);
            descriptionLabel.setStyle(descriptioLabelStyle);

        }


        declineButton.setText(getString("buttonNo"));
        acceptButton.setText(getString("buttonYes"));
    }
}
