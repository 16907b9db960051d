/*
 * Shows the multiplayer mode menu, where the player picks a game against the AI, a game on one
 * device, or a Bluetooth game. The constructor lays out three equal columns between a header band
 * and a footer band, each band topBottomPadding tall, all in pixels scaled by RATIO_1920. render
 * draws the gradient bands and tilted separators with the shared ShapeRenderer, then the text,
 * buttons, icons and loading wheel with the shared SpriteBatch. Input works in two phases:
 * touchDown records which button was hit and touchUp acts on it. The AI choice sets
 * isGameScreenLoading, which the next render consumes to switch screens.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

public class MultiplayerTypeScreen extends ManagedScreen implements InputProcessor {

    public static Color backgroundColor = GameConstants.getBackgroundColor();
    public static Color gTopColor = GameConstants.getgTopColor();
    public static Color gBottomColor = GameConstants.getgBottomColor();
    /**
     * Width in pixels of the two column dividers; it is not scaled by RATIO_1920.
     */
    public static float separatorSize = 8f;
    /**
     * Only the back button is ever stored here; the three mode buttons are tracked through their
     * own touched state.
     */
    MenuButton touchedButton = null;
    /**
     * -1 means idle and 1 means a switch to the map select screen is pending; render checks it
     * once per frame.
     */
    int isGameScreenLoading = -1;
    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;
    Label labelScreenTitle;
    /**
     * Height of both the header and footer bands, for example 150 px when RATIO_1920 is 1.
     */
    float topBottomPadding;
    float halfScreenWidth;
    Button playWithAIButton;
    Button oneDeviceButton;
    Button bluetoothButton;
    MenuButton backButton;
    float centerBlockHeight;
    Vector2 separatorPos;
    Vector2 separatorPos2;
    float separatorHeight;
    MySprite playWithAIIcon;
    MySprite oneDeviceIcon;
    MySprite bluetoothIcon;
    /**
     * The three positions below are per column, left to right: oneDeviceIconPos, bluetoothIconPos,
     * webSocketIconPos; render draws the AI, one-device and Bluetooth icons at them in that order.
     */
    Vector2 oneDeviceIconSize;
    Vector2 bluetoothIconSize;
    Vector2 oneDeviceIconPos;
    Vector2 bluetoothIconPos;
    Vector2 webSocketIconPos;
    LoadingWheel loadingWheel;
    Vector2 headerPos;
    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;

    /**
     * Computes the whole layout once; nothing is recomputed in resize.
     */
    public MultiplayerTypeScreen() {

        Gdx.app.log("WebSession: ", "----------> MultiplayerTypeScreen().constructor");
        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        // Scale, non-integer positioning and linear filtering are set on the font object returned
        // by the asset manager, not on a copy made here.
        BitmapFont bitmapFont = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        bitmapFont.setUseIntegerPositions(false);
        bitmapFont.getData().setScale(GameConstants.RATIO_1920);
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont bitmapFount2 = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        bitmapFount2.setUseIntegerPositions(false);
        bitmapFount2.getData().setScale(GameConstants.RATIO_1920);
        bitmapFount2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle1 = new Label.LabelStyle(bitmapFont, null);
        Label.LabelStyle labelStyle2 = new Label.LabelStyle(bitmapFount2, null);

        labelScreenTitle = new Label(MainGameActivity.getString("multiplayer"), labelStyle1);
        labelScreenTitle.setColor(GameConstants.mpYellowTitleColor);

        topBottomPadding = 150 * GameConstants.RATIO_1920;
        halfScreenWidth = GameConstants.HALF_SCREEN_WIDTH_PX;

        // Places the title at x 25 in the header band, as wide as its text and as tall as the
        // band.
        labelScreenTitle.setBounds(25.0f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding,
                GfxUtils.getTextFontWidth(bitmapFont, labelScreenTitle.getText().toString()),
                topBottomPadding);

        labelScreenTitle.setAlignment(1); // Center

        // btnX is both the column width and the step between columns. With a 1920 px wide screen
        // it is 640, so the buttons start at x 0, 640 and 1280 and each spans the centre block
        // vertically.
        float btnTextY = 70 * GameConstants.RATIO_1920;
        float btnX = GameConstants.SCREEN_WIDTH_PX / 3.0f;
        float btnHeight = GameConstants.SCREEN_HEIGHT_PX - topBottomPadding * 2;
        float btnY = topBottomPadding;

        playWithAIButton = new Button(MainGameActivity.getString("playWithAi"), 0.f, btnY, btnHeight);
        playWithAIButton.setWidth(btnX);
        playWithAIButton.setIsTransparent(true);
        playWithAIButton.setTextColor(Color.BLACK);
        playWithAIButton.setTextFont("fonts/XC0_40.fnt");
        playWithAIButton.setButtonTextPaddingTop(btnTextY);
        playWithAIButton.cropText(btnX - (100 * GameConstants.RATIO_1920), 40 * GameConstants.RATIO_1920);

        oneDeviceButton = new Button(MainGameActivity.getString("oneDeviceMultiplayer"), btnX, btnY, btnHeight);
        oneDeviceButton.setWidth(btnX);
        oneDeviceButton.setIsTransparent(true);
        oneDeviceButton.setTextColor(Color.BLACK);
        oneDeviceButton.setTextFont("fonts/XC0_40.fnt");
        oneDeviceButton.setButtonTextPaddingTop(btnTextY);
        oneDeviceButton.cropText(btnX - (150 * GameConstants.RATIO_1920), 75 * GameConstants.RATIO_1920);

        bluetoothButton = new Button(MainGameActivity.getString("bluetoothMultiplayer"), btnX * 2, btnY, btnHeight);
        bluetoothButton.setWidth(btnX);
        bluetoothButton.setIsTransparent(true);
        bluetoothButton.setTextColor(Color.BLACK);
        bluetoothButton.setTextFont("fonts/XC0_40.fnt");
        bluetoothButton.setButtonTextPaddingTop(btnTextY);
        bluetoothButton.cropText(btnX - (150 * GameConstants.RATIO_1920), 75 * GameConstants.RATIO_1920);

        //region MenuButton
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        // touchUp finds the back button by comparing this name.
        backButton.setName("backButton");
        // Centres the back button vertically in the footer band: a 150 px band and a 90 px button
        // give y = 30.
        backButton.setPosition(new Vector2(25 * GameConstants.RATIO_1920,
                (topBottomPadding - backButton.getHeight()) * 0.5f));
        //endregion

        centerBlockHeight = GameConstants.SCREEN_HEIGHT_PX - topBottomPadding * 2;

        // Each divider is centred on a column boundary, for example x = 640 - 4 = 636. It starts 5
        // px below the centre block and, because of the extra 10 in separatorHeight, ends 5 px
        // above it.
        separatorPos = new Vector2(btnX - (separatorSize * 0.5f), topBottomPadding - 5f);
        separatorPos2 = new Vector2(btnX * 2 - (separatorSize * 0.5f), topBottomPadding - 5f);
        separatorHeight = centerBlockHeight + 10f;

        playWithAIIcon = GameAssetManager.getInstance().getGuiPixSprite("play_with_ai_icon");
        oneDeviceIcon = GameAssetManager.getInstance().getGuiPixSprite("one_device_icon");
        bluetoothIcon = GameAssetManager.getInstance().getGuiPixSprite("bluetooth_icon");

        // The first two columns share oneDeviceIconSize; only the third column uses
        // bluetoothIconSize.
        oneDeviceIconSize = new Vector2(oneDeviceIcon.getWidth() * GameConstants.RATIO_1920,
                oneDeviceIcon.getHeight() * GameConstants.RATIO_1920);
        bluetoothIconSize = new Vector2(bluetoothIcon.getWidth() * GameConstants.RATIO_1920,
                bluetoothIcon.getHeight() * GameConstants.RATIO_1920);

        float halfBtnX = btnX * 0.5f;
        // Centres the icon horizontally in its column and places it 80 - 70 = 10 scaled pixels
        // above the block's middle. At ratio 1 with a 1080 px screen, y = 150 + 390 + 80 - 70 =
        // 550.
        oneDeviceIconPos = new Vector2(halfBtnX - (oneDeviceIconSize.x * 0.5f),
                topBottomPadding + centerBlockHeight * 0.5f + 80 * GameConstants.RATIO_1920 - btnTextY);

        bluetoothIconPos = new Vector2(btnX + halfBtnX - (oneDeviceIconSize.x * 0.5f),
                oneDeviceIconPos.y);

        webSocketIconPos = new Vector2(btnX * 2 + halfBtnX - (bluetoothIconSize.x * 0.5f),
                oneDeviceIconPos.y);

        // Gives the XC0_40 font the same scale and filter settings as the title fonts.
        initLabelNewTitle();

        loadingWheel = new LoadingWheel();
        // Centres the wheel horizontally under the third-column icon, with its top edge 150 scaled
        // pixels below the icon's bottom edge.
        loadingWheel.setPos(new Vector2(webSocketIconPos.x + bluetoothIconSize.x * 0.5f - loadingWheel.getSize().x * 0.5f,
                webSocketIconPos.y - 150 * GameConstants.RATIO_1920 - loadingWheel.getSize().y));

        Gdx.app.log("WebSession: ", "----------> MultiplayerTypeScreen().constructor END");

        // Header band origin: the top of the screen minus the band height.
        headerPos = new Vector2(0f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding);
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0f, 0f), topBottomPadding, false);
    }

    /**
     * Fetches the XC0_40 font, applies the same scale, non-integer positioning and linear filter
     * as the title fonts, and builds a label style from it that only this method holds.
     */
    private void initLabelNewTitle() {
        BitmapFont bitmapFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        bitmapFont.setUseIntegerPositions(false);
        bitmapFont.getData().setScale(GameConstants.RATIO_1920);
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle1 = new Label.LabelStyle(bitmapFont, null);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Registering this screen as the input processor is what routes touches and keys to it.
     * Catching BACK lets keyDown handle the Android back key instead of the system.
     */
    @Override
    public void show() {
        backButton.setRepeatedImage();
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        MainGameActivity.showAds(false);
    }

    /**
     * The frame is never cleared; the first full-screen rectangle covers the previous frame.
     * Shapes are drawn before the batch, so sprites appear on top of them.
     */
    @Override
    public void render(float delta) {

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(GameConstants.mpLightBrownColor);
        shapeRenderer.rect(0.f, 0.f, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);

        // The four colours follow libGDX's bottom-left, bottom-right, top-right, top-left order,
        // so the centre block fades from gBottomColor at the bottom to gTopColor at the top.
        shapeRenderer.rect(0.f, topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerBlockHeight,
                gBottomColor, gBottomColor, gTopColor, gTopColor);

        // The footer is dark at the bottom edge and light at the top; the header below is the
        // reverse, so both bands are darkest at the screen edges.
        shapeRenderer.rect(0.f, 0.f, GameConstants.SCREEN_WIDTH_PX, topBottomPadding,
                GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);

        shapeRenderer.rect(0.f, headerPos.y, GameConstants.SCREEN_WIDTH_PX, topBottomPadding,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor,
                GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);

        //region Separators
        shapeRenderer.rect(separatorPos.x, separatorPos.y, separatorSize * 0.5f, centerBlockHeight * 0.5f,
                separatorSize, separatorHeight, 1f, 1f, -8f);

        // Like the first divider, it is rotated -8 degrees about an origin half the divider wide
        // and half the centre block tall, measured from its own corner.
        shapeRenderer.rect(separatorPos2.x, separatorPos2.y, separatorSize * 0.5f, centerBlockHeight * 0.5f,
                separatorSize, separatorHeight, 1f, 1f, -8f);
        //endregion

        shapeRenderer.end();

        spriteBatch.begin();

        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);

        labelScreenTitle.draw(spriteBatch, 1);

        playWithAIButton.draw(spriteBatch);
        oneDeviceButton.draw(spriteBatch);
        bluetoothButton.draw(spriteBatch);

        backButton.draw(spriteBatch);

        // The AI icon goes in the first column and borrows the one-device icon size.
        spriteBatch.draw(playWithAIIcon.getTexture(), oneDeviceIconPos.x, oneDeviceIconPos.y,
                oneDeviceIconSize.x, oneDeviceIconSize.y);

        spriteBatch.draw(oneDeviceIcon.getTexture(), bluetoothIconPos.x, bluetoothIconPos.y,
                oneDeviceIconSize.x, oneDeviceIconSize.y);

        spriteBatch.draw(bluetoothIcon.getTexture(), webSocketIconPos.x, webSocketIconPos.y,
                bluetoothIconSize.x, bluetoothIconSize.y);

        loadingWheel.draw(spriteBatch);

        spriteBatch.end();

        // The check runs after the batch has ended, so the current frame is complete before the
        // screen changes.
        if (isGameScreenLoading == 1) {
            openGameLevel();
        }

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * libGDX reports y from the top, so it is flipped to the bottom-left origin used by the
     * layout: on a 1080 px screen, screenY 100 becomes 980.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        final Vector2 touchPos = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        // Buttons are tested in a fixed order and the first hit stops the search. The event is
        // always consumed, even when no button is hit.
        if (backButton.checkTouch(touchPos)) {
            touchedButton = backButton;
            return true;
        }

        if (playWithAIButton.checkTouch(touchPos)) {
            return true;
        }

        if (oneDeviceButton.checkTouch(touchPos)) {
            return true;
        }

        bluetoothButton.checkTouch(touchPos);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * The action fires on any release, wherever the finger is. touchedButton takes priority over
     * the mode buttons' touched flags.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        if (touchedButton != null) {

            // Only the back button is ever stored in touchedButton, so this comparison matches
            // whenever touchedButton is set.
            if (touchedButton.getName().equals(backButton.getName())) {
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                MainGameActivity.showAds(false);
            }

            touchedButton.endTouch();
            touchedButton = null;
        }

        else if (playWithAIButton.getIsTouched()) {

            playWithAIButton.endTouch();
            // The map select screen is loaded here, but the switch happens in the next render,
            // which sees isGameScreenLoading equal to 1 and calls openGameLevel.
            ScreenManager.getInstance().loadMapSelectScreen(GameConstants.PlayScreenType.CAREER, "", false);
            isGameScreenLoading = 1;

        }

        else if (oneDeviceButton.getIsTouched()) {
            oneDeviceButton.endTouch();

            ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TEAM_SCREEN,
                    GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER);

        }

        else if (bluetoothButton.getIsTouched()) {
            bluetoothButton.endTouch();

            MainGameActivity.showAds(false);
            // The Bluetooth screen is loaded before it is shown.
            ScreenManager.getInstance().loadBluetoothMainScreen();
            ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
        }

        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key reaches this method only because show asked the input system to catch it.
        // It does the same as releasing the back button.
        if (keycode == Input.Keys.BACK) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            MainGameActivity.showAds(false);
            return true;
        }

        return false;
    }

    /**
     * Stops the loading wheel from being drawn.
     */
    public void hideLoadingWheel() {
        loadingWheel.setShow(false);
    }

    /**
     * Resetting the flag to -1 makes the switch happen only once per request.
     */
    private void openGameLevel() {
        ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
        isGameScreenLoading = -1;
    }
}
