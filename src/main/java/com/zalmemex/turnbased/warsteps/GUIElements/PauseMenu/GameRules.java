/*
 * Builds a pause-menu screen that shows either a rules image or an about page, chosen by
 * isShowRules, which starts true and is turned off by setIsAboutUs. The constructor sets a
 * vertical content block between two bands sized by the back button. It loads fonts, labels and
 * sprites, then places the about paragraphs, icon buttons and link labels through
 * initAboutUsDescrTextPos, trying again with a smaller font when they overflow. Touches go through
 * checkTouch, which records the button hit, and endTouch, which acts on it. setIsOpen adds the two
 * link labels to the shared stage so they can take clicks, and releasing the back button removes
 * them again.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class GameRules {
    /**
     * Padding of 40 units on the 1920-based layout, scaled by RATIO_1920. It sets the back button
     * offset, the band heights and the paragraph margins.
     */
    float buttonsPadding = GameConstants.RATIO_1920 * 40;
    MenuButton backButton;
    PauseBackground pauseBackground;
    float menuTopPosY;
    Label labelTitle, labelAboutDescr1, labelAboutDescr2, labelAboutDescr3, agreementLabel, privacyLabel, emailLabel;
    BitmapFont exampleFont;
    Stage stage;
    /**
     * Read only through isOpen(). endTouch clears it when the back button is released.
     */
    boolean isOpen = false;
    String langSymbol = "en";
    /**
     * True shows the rules image and false shows the about page. Within this class only
     * setIsAboutUs changes it.
     */
    boolean isShowRules = true;
    MySprite rulesSprite;
    Vector2 rulesSize, rulesPos;
    /**
     * Set by checkTouch, then consumed and cleared by endTouch. The back button and the icon
     * buttons are kept in separate fields because they have different types.
     */
    MenuButton touchedButton;
    Button touchedButton2 = null;
    MySprite zalmeMexSprite, vkSprite, fbSprite, tgSprite;
    Vector2 socialIconSize, zalmeMexSpriteSize, zalmeMexPos;
    /**
     * Measured text widths used to right-align the link and email labels. updateLanguage
     * recomputes them.
     */
    float agreementWidth = 0, privacyWidth = 0, emailWidth = 0;
    Button vkButton, fbButton, tgButton;
    Vector2 vkPos, fbPos, tgPos;

    public GameRules() {
        pauseBackground = new PauseBackground();
        stage = MainGameActivity.getStage();
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        backButton.setName("backButton");
        // The block fills the screen minus two bands, each one back-button height plus two
        // paddings. For example, screen 1080, button 100 and padding 40 give 1080 - 180 * 2 = 720.
        float blockHeight = GameConstants.SCREEN_HEIGHT_PX - (backButton.getHeight() + buttonsPadding * 2) * 2;
        // Centers the block vertically. With the numbers above and a half height of 540, the top
        // is 540 + 360 = 900 and the bottom is 180.
        menuTopPosY = GameConstants.HALF_SCREEN_HEIGHT_PX + blockHeight * 0.5f;
        pauseBackground.setTopPosY(menuTopPosY);
        pauseBackground.setBottomPosY(menuTopPosY - blockHeight);
        pauseBackground.setBlockHeight(blockHeight);
        // The back button sits in the bottom band, one padding in from the lower left corner.
        backButton.setPosition(new Vector2(buttonsPadding, buttonsPadding));

        final BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        // Scales the 1920-based glyphs to the current screen and turns on linear filtering, so
        // scaled text renders smoothly.
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        final BitmapFont aboutFont = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        aboutFont.getData().setScale(GameConstants.RATIO_1920);
        aboutFont.setUseIntegerPositions(false);
        aboutFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        Label.LabelStyle labelStyle2 = new Label.LabelStyle(aboutFont, null);
        // Markup lets the localized strings carry color tags.
        labelStyle.font.getData().markupEnabled = true;
        labelStyle2.font.getData().markupEnabled = true;
        labelTitle = new Label(MainGameActivity.getString("tutorialTitle"), labelStyle);
        labelAboutDescr1 = new Label(MainGameActivity.getString("aboutUsDescr1"), labelStyle2);
        labelAboutDescr2 = new Label(MainGameActivity.getString("aboutUsDescr2"), labelStyle2);
        labelAboutDescr3 = new Label(MainGameActivity.getString("aboutUsDescr3"), labelStyle2);
        agreementLabel = new Label(MainGameActivity.getString("userAgreementShort") + "  |  ", labelStyle2);
        privacyLabel = new Label(MainGameActivity.getString("privacyPolicyShort"), labelStyle2);
        // The email width is measured once here with the 30 font. The smaller font chosen later is
        // applied only to the paragraphs, so it does not change this label.
        emailLabel = new Label(MainGameActivity.getString("ourEmail") + " contact@studio-site.example", labelStyle2);
        emailWidth = GfxUtils.getTextFontWidth(aboutFont, emailLabel.getText().toString());
        final ClickListener agreement1, privacy1;

        // Both link listeners pick the Russian page only when GameConstants.LANG is "ru". They
        // open it through Gdx.net on mobile and through openCustomTabsLink on other platforms.
        agreement1 = new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                String termsOfUseUrl = null;
                if (GameConstants.LANG.equals("ru")) {
                    termsOfUseUrl = "https://studio-site.example/ru/termsofuse.html";
                } else {
                    termsOfUseUrl = "https://studio-site.example/en/termsofuse.html";
                }
                Gdx.app.log("GameRules", "-------> agreementLabel.clicked termsOfUseUrl = " + termsOfUseUrl);
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    Gdx.net.openURI(termsOfUseUrl);
                } else {
                    MainGameActivity.openCustomTabsLink(termsOfUseUrl);
                }
            }};
        agreementLabel.addListener(agreement1);

        privacy1 = new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                String termsOfUseUrl = null;
                if (GameConstants.LANG.equals("ru")) {
                    termsOfUseUrl = "https://studio-site.example/ru/privacypolicy.html";
                } else {
                    termsOfUseUrl = "https://studio-site.example/en/privacypolicy.html";
                }
                Gdx.app.log("GameRules", "-------> privacyLabel.clicked termsOfUseUrl = " + termsOfUseUrl);
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    Gdx.net.openURI(termsOfUseUrl);
                } else {
                    MainGameActivity.openCustomTabsLink(termsOfUseUrl);
                }
            }};
        privacyLabel.addListener(privacy1);

        // agreementWidth spans both link texts, so the pair is right-aligned as one line.
        // privacyWidth covers only the agreement text with its separator, which is the offset
        // where privacyLabel starts.
        agreementWidth = GfxUtils.getTextFontWidth(aboutFont, agreementLabel.getText().toString() + privacyLabel.getText().toString());
        privacyWidth = GfxUtils.getTextFontWidth(aboutFont, agreementLabel.getText().toString());

        // The title fills the top band, from the block top up to the screen edge.
        labelTitle.setBounds(buttonsPadding, menuTopPosY, GameConstants.SCREEN_WIDTH_PX, (GameConstants.SCREEN_HEIGHT_PX - menuTopPosY));
        exampleFont = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        exampleFont.getData().setScale(GameConstants.RATIO_1920);
        exampleFont.setUseIntegerPositions(false);
        exampleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        System.out.println("-----------> GameRules MainGameActivity.getLangSymbol() = " + MainGameActivity.getLangSymbol());

        // The language comes from the stored settings. As in updateLanguage, only the Russian
        // symbol selects the Russian rules image; every other language gets the English one.
        langSymbol = new DataProviderSQLite().selectSettings().getLanguage();
        if(!langSymbol.equals(LangUtils.LANG_SYMBOL_RUSSIAN)) {
            rulesSprite = GameAssetManager.getGuiPixSprite("game_rules_eng");
        } else {
            rulesSprite = GameAssetManager.getGuiPixSprite("game_rules_rus");
        }
        // Sprite size scaled from the 1920-based layout.
        rulesSize = new Vector2(rulesSprite.getWidth() * GameConstants.RATIO_1920, rulesSprite.getHeight() * GameConstants.RATIO_1920);

        // Stretch narrow rules images to the screen width, keeping the aspect ratio
        if (rulesSize.x < GameConstants.SCREEN_WIDTH_PX - GameConstants.RATIO_1920 * 100) {
            // Narrow images are only enlarged, never shrunk. Example: a 1000 by 600 image on a
            // 1920-wide screen at ratio 1 becomes 1820 wide and 1820 * 0.6 = 1092 high.
            float ratio = rulesSize.y / rulesSize.x;
            rulesSize.x = GameConstants.SCREEN_WIDTH_PX - GameConstants.RATIO_1920 * 100;
            rulesSize.y = rulesSize.x * ratio;
        }

        // Centered on the whole screen rather than on the block.
        rulesPos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - rulesSize.x * 0.5f, GameConstants.SCREEN_HEIGHT_PX * 0.5f - rulesSize.y * 0.5f);

        zalmeMexSprite = GameAssetManager.getGuiPixSprite("zalmemex_logo_ic");
        vkSprite = GameAssetManager.getGuiPixSprite("vk_icon");
        fbSprite = GameAssetManager.getGuiPixSprite("fb_icon");
        tgSprite = GameAssetManager.getGuiPixSprite("tg_icon");
        socialIconSize = new Vector2(vkSprite.getWidth() * GameConstants.RATIO_1920, vkSprite.getHeight() * GameConstants.RATIO_1920);
        zalmeMexSpriteSize = new Vector2(zalmeMexSprite.getWidth() * GameConstants.RATIO_1920, zalmeMexSprite.getHeight() * GameConstants.RATIO_1920);
        // The logo is centered horizontally, 20 scaled units below the block top.
        zalmeMexPos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - zalmeMexSpriteSize.x * 0.5f, menuTopPosY - zalmeMexSpriteSize.y - GameConstants.RATIO_1920*20);
        // The first layout pass needs zalmeMexSpriteSize and socialIconSize already set, so it must
        // run after them.
        initAboutUsDescrTextPos(blockHeight, false);

        // Text does not fit into the block: switch to a smaller font
        if (vkPos.y < menuTopPosY - blockHeight) {
            Gdx.app.log("GameRules", "---------> changeFont");
            // A vkPos.y below the block bottom means the icon row, placed under the paragraphs,
            // fell outside the block. The 25 font is applied to the three paragraphs only, and
            // layout then runs again with the tighter paragraph gap.
            final BitmapFont aboutFont2 = GameAssetManager.getInstance().get("fonts/roboto_25.fnt", BitmapFont.class);
            aboutFont2.getData().setScale(GameConstants.RATIO_1920);
            aboutFont2.setUseIntegerPositions(false);
            aboutFont2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Label.LabelStyle labelStyle3 = new Label.LabelStyle(aboutFont2, null);
            labelStyle3.font.getData().markupEnabled = true;
            labelAboutDescr1.setStyle(labelStyle3);
            labelAboutDescr2.setStyle(labelStyle3);
            labelAboutDescr3.setStyle(labelStyle3);
            initAboutUsDescrTextPos(blockHeight, true);
        }
    }

    public void setRepeatedImage() {
        pauseBackground.setRepeatedImage();
        backButton.setRepeatedImage();
    }

    /**
     * Both modes draw the background, the back button and the title. The about mode also draws the
     * paragraphs, email, logo and icons, then draws and advances the shared stage, which holds the
     * link labels once setIsOpen has added them.
     */
    public void draw(Batch batch) {
        pauseBackground.draw(batch);
        backButton.draw(batch);
        labelTitle.draw(batch, 1);
        if (isShowRules){
            batch.draw(rulesSprite.getTexture(), rulesPos.x, rulesPos.y, rulesSize.x, rulesSize.y);
        } else {
            labelAboutDescr1.draw(batch, 1);
            labelAboutDescr2.draw(batch, 1);
            labelAboutDescr3.draw(batch, 1);
            emailLabel.draw(batch, 1);

            batch.draw(zalmeMexSprite.getTexture(), zalmeMexPos.x, zalmeMexPos.y, zalmeMexSpriteSize.x, zalmeMexSpriteSize.y);
            vkButton.draw(batch);
            fbButton.draw(batch);
            tgButton.draw(batch);
            stage.draw();
            stage.act();
        }
    }

    /**
     * Lays out the about page from the top of the block down. Each paragraph's bounds start at the
     * block bottom, and their height shrinks by the preferred heights of the paragraphs above, so
     * with top-left alignment each one starts below the previous one. padMod is the gap between
     * paragraphs: 3 scaled units for the smaller font, 20 otherwise. Each call also builds new
     * icon buttons and repositions the link and email labels from vkPos.
     */
    private void initAboutUsDescrTextPos(float blockHeight, boolean isChangedFont){
        float padMod;
        if (isChangedFont) {
            padMod = GameConstants.RATIO_1920*3;
        } else {
            padMod = GameConstants.RATIO_1920*20;
        }


        labelAboutDescr1.setAlignment(Align.topLeft);
        labelAboutDescr1.setWrap(true);
        // Example: block 720, padding 40, padMod 20 and logo 100 give a height of 560, so the text
        // starts 160 below the block top, under the logo.
        labelAboutDescr1.setBounds(buttonsPadding, menuTopPosY - blockHeight, GameConstants.SCREEN_WIDTH_PX - buttonsPadding, blockHeight - buttonsPadding - padMod - zalmeMexSpriteSize.y);

        // Uses labelAboutDescr1's wrapped preferred height, which depends on the wrap and width
        // set just above.
        labelAboutDescr2.setBounds(buttonsPadding, menuTopPosY - blockHeight, GameConstants.SCREEN_WIDTH_PX - buttonsPadding, blockHeight - buttonsPadding * 2 - padMod * 2 - zalmeMexSpriteSize.y - labelAboutDescr1.getPrefHeight());
        labelAboutDescr2.setAlignment(Align.topLeft);
        labelAboutDescr2.setWrap(true);

        labelAboutDescr3.setBounds(buttonsPadding, menuTopPosY - blockHeight, GameConstants.SCREEN_WIDTH_PX - buttonsPadding, blockHeight - buttonsPadding * 3 - padMod * 3 - zalmeMexSpriteSize.y - labelAboutDescr1.getPrefHeight() - labelAboutDescr2.getPrefHeight());
        labelAboutDescr3.setAlignment(Align.topLeft);
        labelAboutDescr3.setWrap(true);

        // Centers the icon row vertically in the space left under the logo and the first two
        // paragraphs, with a fixed 60-unit allowance. Its y also serves as the baseline for the
        // link labels, and the constructor compares it with the block bottom to detect overflow.
        vkPos = new Vector2(buttonsPadding, menuTopPosY - blockHeight + (blockHeight - buttonsPadding*3 - GameConstants.RATIO_1920*60 - zalmeMexSpriteSize.y - labelAboutDescr1.getPrefHeight() - labelAboutDescr2.getPrefHeight()) * 0.5f - socialIconSize.y * 0.5f);

        vkButton = new Button("vk_icon", "vk_icon");
        fbButton = new Button("fb_icon", "fb_icon");
        tgButton = new Button("tg_icon", "tg_icon");
        vkButton.setName("vkButton");
        fbButton.setName("fbButton");
        tgButton.setName("tgButton");
        vkButton.setPosition(vkPos);
        // Icons run left to right with 40 scaled units between them, all at vkPos.y.
        fbButton.setPosition(new Vector2(vkPos.x + vkButton.getWidth() + GameConstants.RATIO_1920 * 40, vkPos.y));
        tgButton.setPosition(new Vector2(fbButton.getXpos() + fbButton.getWidth() + GameConstants.RATIO_1920 * 40, vkPos.y));

        // The link pair is right-aligned 25 scaled units from the screen edge, on the icon row.
        // The email line sits 50 units above it and is also right-aligned.
        agreementLabel.setPosition(GameConstants.SCREEN_WIDTH_PX - agreementWidth - GameConstants.RATIO_1920 * 25, vkPos.y);
        privacyLabel.setPosition(agreementLabel.getX() + privacyWidth, vkPos.y);
        emailLabel.setPosition(GameConstants.SCREEN_WIDTH_PX - emailWidth - GameConstants.RATIO_1920 * 25, privacyLabel.getY() + privacyLabel.getHeight() + GameConstants.RATIO_1920 * 50);
    }

    /**
     * Returns true only for the back button. An icon hit is recorded in touchedButton2 but still
     * returns false, and icons are tested only in the about mode.
     */
    public boolean checkTouch(Vector2 touchPoint) {
        if(backButton.checkTouch(touchPoint)) {
            touchedButton = backButton;
            return true;
        } else if (!isShowRules) {
            if(vkButton.checkTouch(touchPoint)) {
                touchedButton2 = vkButton;
            } else if(fbButton.checkTouch(touchPoint)) {
                touchedButton2 = fbButton;
            } else if(tgButton.checkTouch(touchPoint)) {
                touchedButton2 = tgButton;
            }
        }
        return false;
    }

    /**
     * Handles at most one button per call, because the back-button branch excludes the icon
     * branch. Releasing back removes the link labels from the stage and closes the screen.
     */
    public void endTouch() {
        if(touchedButton != null) {
            if (touchedButton.getName().equals("backButton")) {
                agreementLabel.addAction(Actions.removeActor());
                privacyLabel.addAction(Actions.removeActor());
                setIsOpen(false);
            }
            touchedButton.endTouch();
            touchedButton = null;
        } else  if(touchedButton2 != null) {
            // Icon buttons are matched by the names set in initAboutUsDescrTextPos, and each opens
            // its page URL from GameConstants.
            if (touchedButton2.getName().equals(vkButton.getName())) {
                MainGameActivity.openCustomTabsLink(GameConstants.vkPageUrl);
            } else if (touchedButton2.getName().equals(fbButton.getName())) {
                MainGameActivity.openCustomTabsLink(GameConstants.fbPageUrl);
            } else if (touchedButton2.getName().equals(tgButton.getName())) {
                MainGameActivity.openCustomTabsLink(GameConstants.tgPageUrl);
            }
            touchedButton2 = null;
        }
    }

    /**
     * Link labels join the stage only when the screen opens in the about mode. Closing does not
     * remove them here; endTouch does that for the back button.
     */
    public void setIsOpen(boolean isOpen) {
        if(isOpen && (!isShowRules)) {
            stage.addActor(privacyLabel);
            stage.addActor(agreementLabel);
        }
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Swaps the rules image and every localized text. It then re-measures the link and email
     * widths with each label's current font and moves those labels horizontally only.
     */
    public void updateLanguage(String langSymbol) {
        this.langSymbol = langSymbol;
        if(langSymbol.equals(LangUtils.LANG_SYMBOL_RUSSIAN)) {
            rulesSprite = GameAssetManager.getGuiPixSprite("game_rules_rus");
        } else {
            rulesSprite = GameAssetManager.getGuiPixSprite("game_rules_eng");
        }
        // Extended languages switch the title and paragraphs to the 40 font. The paragraph layout
        // positions are not recomputed here.
        if(LangUtils.getIsLangExtended(langSymbol)) {
            final BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
            font.getData().setScale(GameConstants.RATIO_1920);
            font.setUseIntegerPositions(false);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
            labelStyle.font.getData().markupEnabled = true;
            labelTitle.setStyle(labelStyle);
            labelAboutDescr1.setStyle(labelStyle);
            labelAboutDescr2.setStyle(labelStyle);
            labelAboutDescr3.setStyle(labelStyle);
            backButton.updateButtonStyle();
        }
        labelAboutDescr1.setText(MainGameActivity.getString("aboutUsDescr1"));
        labelAboutDescr2.setText(MainGameActivity.getString("aboutUsDescr2"));
        labelAboutDescr3.setText(MainGameActivity.getString("aboutUsDescr3"));
        agreementLabel.setText(MainGameActivity.getString("userAgreementShort") + "  |  ");
        privacyLabel.setText(MainGameActivity.getString("privacyPolicyShort"));
        emailLabel.setText(MainGameActivity.getString("ourEmail") + " contact@studio-site.example");
        agreementWidth = GfxUtils.getTextFontWidth(agreementLabel.getStyle().font, agreementLabel.getText().toString() + privacyLabel.getText().toString());
        privacyWidth = GfxUtils.getTextFontWidth(agreementLabel.getStyle().font, agreementLabel.getText().toString());
        emailWidth = GfxUtils.getTextFontWidth(emailLabel.getStyle().font, emailLabel.getText().toString());
        agreementLabel.setX(GameConstants.SCREEN_WIDTH_PX - agreementWidth - GameConstants.RATIO_1920 * 25);
        privacyLabel.setX(agreementLabel.getX() + privacyWidth);
        emailLabel.setX(GameConstants.SCREEN_WIDTH_PX - emailWidth - GameConstants.RATIO_1920 * 25);

        // The title text follows the current mode.
        if(isShowRules) {
            labelTitle.setText(MainGameActivity.getString("tutorialTitle"));
        } else {
            labelTitle.setText(MainGameActivity.getString("aboutUs"));
        }
        backButton.setText(MainGameActivity.getString("buttonBack"));
    }

    /**
     * One-way switch to the about mode. Call it before setIsOpen(true) so the link labels get
     * added to the stage.
     */
    public void setIsAboutUs() {
        isShowRules = false;
        labelTitle.setText(MainGameActivity.getString("aboutUs"));
    }
}
