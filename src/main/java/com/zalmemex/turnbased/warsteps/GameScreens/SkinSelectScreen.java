/*
 * Shows a skin picker for one soldier and saves the chosen skin to the SQLite store. The
 * constructor loads the player and soldier from DataProviderSQLite and builds the top bar, the
 * back and accept buttons, the scaled background and the SkinSelectBlock. show() makes this screen
 * the input processor and lays out the buttons, and render() draws everything each frame.
 * touchDown decides whether a touch belongs to the skin block or to a button, and touchUp acts on
 * that choice. Accepting writes the selected skin type to the soldier and returns to the army
 * select screen.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectTopBar;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.SkinSelect.SkinSelectBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

public class SkinSelectScreen extends ManagedScreen implements InputProcessor {

    int itemNum;
    SoldierModel soldierModel;
    boolean isSkinSelectBlockTouched;
    float buttonPosY, cardHeight;
    PlayerModel playerModel;
    SkinSelectBlock skinSelectBlock;
    MenuButton backButton, acceptButton;
    /**
     * Set in touchDown when a touch starts on a button, then read in touchUp to decide between
     * closing and saving.
     */
    MenuButton touchedButton = null;
    /**
     * Static, so every instance of this screen shares it; only slot 0 is written here, with raw
     * screen coordinates (y pointing down), and it is reset to (0,0) when pointer 0 lifts.
     */
    static Vector2[] prevTouches = new Vector2[2];
    SpriteBatch spriteBatch;
    ShapeRenderer shapeRenderer;
    DataProviderSQLite dataProvider;
    ArmySelectTopBar topBar;

    Texture backgroundSprite;
    Vector2 backgroundSpriteSize;
    Color backgroundColor;

    public SkinSelectScreen(String playerName, int soldierId, float buttonPosY, int itemNum, float blockHeight) {
        isSkinSelectBlockTouched = false;
        this.buttonPosY = buttonPosY;
        this.itemNum = itemNum;
        this.cardHeight = blockHeight;
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        shapeRenderer = MainGameActivity.getShapeRenderer();

        dataProvider = new DataProviderSQLite();
        playerModel = dataProvider.selectPlayer();
        soldierModel = dataProvider.selectSoldier(soldierId);

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        backButton.setName("backButton");
        acceptButton = new MenuButton(MainGameActivity.getString("buttonAccept"), 230, 1);
        acceptButton.setName("acceptButton");
        topBar = new ArmySelectTopBar(1, playerName, playerModel.getCash(), false);

        backgroundColor = Color.valueOf("#3f481d");
        backgroundSprite = GameAssetManager.getInstance().get("GI_AM_fone.png", Texture.class);
        // The background is scaled by RATIO_1920 and, if still narrower than the screen, widened
        // to screen width with its aspect kept: a 1000x500 scaled size on a 1920 px screen gives
        // ratio 0.5, so 1920x960.
        backgroundSpriteSize = new Vector2(backgroundSprite.getWidth() * GameConstants.RATIO_1920,
                backgroundSprite.getHeight() * GameConstants.RATIO_1920);
        if (backgroundSpriteSize.x < GameConstants.SCREEN_WIDTH_PX) {
            float ratio = backgroundSpriteSize.y / backgroundSpriteSize.x;
            backgroundSpriteSize.x = GameConstants.SCREEN_WIDTH_PX;
            backgroundSpriteSize.y = backgroundSpriteSize.x * ratio;
        }

        skinSelectBlock = new SkinSelectBlock(soldierModel, itemNum, cardHeight);

        // Accept is offered only when the last touched skin is available and differs from the
        // soldier's current type, so re-picking the current skin shows no accept button.
        if (skinSelectBlock.getPrevTouchedButton() != null) {
            acceptButton.setIsVisible(skinSelectBlock.getPrevTouchedButton().isAvailable()
                    && !skinSelectBlock.getPrevTouchedButton().getId().equals(soldierModel.getType()));
        }
    }


    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void show() {
        // Route touches to this screen, and catch BACK so the system does not act on it.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        backButton.setPosition(new Vector2(buttonPosY, buttonPosY));
        backButton.setRepeatedImage();
        // Right-aligned: the button's right edge sits 2*buttonPosY in from the screen edge, at the
        // same height as the back button.
        acceptButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - acceptButton.getWidth() - 2*buttonPosY
                , buttonPosY));
        acceptButton.setRepeatedImage();

        skinSelectBlock.setRepeatedImage();
    }

    @Override
    public void render(float delta) {
        // Later draws cover earlier ones, so the background goes first and the buttons last.
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();

        spriteBatch.draw(backgroundSprite, 0, 0, backgroundSpriteSize.x, backgroundSpriteSize.y);
        topBar.draw(spriteBatch);
        skinSelectBlock.draw(spriteBatch);
        backButton.draw(spriteBatch);
        acceptButton.draw(spriteBatch);

        spriteBatch.end();
    }

    @Override
    public void hide() {}

    @Override
    public void dispose() {}

    @Override
    public boolean keyDown(int keycode) { return false; }

    @Override
    public boolean keyUp(int keycode) { return false; }

    @Override
    public boolean keyTyped(char character) { return false; }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input y runs down from the top, while button and block checks use y up from the bottom,
        // so y is flipped.
        Vector2 touch = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        if (prevTouches[0] == null) prevTouches[0] = new Vector2(screenX, screenY);
        else prevTouches[0].set(screenX, screenY);

        // The assignment records whether the skin block took the touch, which touchUp reads later;
        // the block is checked before the buttons.
        if (isSkinSelectBlockTouched = skinSelectBlock.checkTouch(touch)) return true;
        else {
            // Only the strip below the skin block holds buttons; a touch there is consumed even if
            // it hits no button, and a touch above the block is not consumed.
            if (touch.y < skinSelectBlock.getPosY()) {
                if (backButton.checkTouch(touch)) touchedButton = backButton;
                else if (acceptButton.checkTouch(touch)) touchedButton = acceptButton;
                return true;
            } else return false;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer == 0 && prevTouches[0] != null) prevTouches[0].set(0, 0);

        // After the block ends its touch the selection may have changed, so accept visibility is
        // worked out again with the same rule as in the constructor.
        if (isSkinSelectBlockTouched) {
            skinSelectBlock.endTouch();
            if (skinSelectBlock.getPrevTouchedButton() != null) {
                acceptButton.setIsVisible(skinSelectBlock.getPrevTouchedButton().isAvailable()
                        && !skinSelectBlock.getPrevTouchedButton().getId().equals(soldierModel.getType()));
            }
        }

        if (touchedButton != null) {
            touchedButton.endTouch();
            if (touchedButton.getName().equals("backButton")) {
                closeScreen();
            }

            else if (touchedButton.getName().equals("acceptButton")) {
                System.out.println("-------------> acceptButton.click: getSelectedSkinType = " + skinSelectBlock.getSelectedSkinType());
                // The type is set on the model before updateSoldier, so the stored row gets the
                // new skin.
                soldierModel.setType(skinSelectBlock.getSelectedSkinType());
                dataProvider.updateSoldier(soldierModel);
                MainGameActivity.logFirebaseEvent("select_skin",
                        Param.create("type", skinSelectBlock.getSelectedSkinType()),
                        Param.create("value", soldierModel.getLevel()));
                closeScreen();

            }
        }

        // Cleared so the next touch starts with the block not yet claimed.
        isSkinSelectBlockTouched = false;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }

    @Override
    public boolean scrolled(float amountX, float amountY) { return false; }

    public void closeScreen() {
        // The army select screen is refreshed before it is shown, so it reflects any skin just
        // saved.
        ScreenManager.getInstance().updateScreen(ScreenEnum.ARMY_SELECT_SCREEN);
        ScreenManager.getInstance().showScreen(ScreenEnum.ARMY_SELECT_SCREEN);
        dispose();
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) { return false; }

}
