/*
 * Lets a first-time player pick the Blue or Green team by tapping the left or right half of the
 * screen. The constructor loads both team images, lays them out, builds three labels and starts a
 * finger animation on the shared stage. show() wires input through a multiplexer with the stage
 * first. touchDown marks the touched half, which render() shades darker. touchUp saves the choice
 * to the settings database and the global team, then sets a state flag. The next render() sees
 * that flag and switches to the main menu once.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SettingsModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

public class SelectTeamScreen extends ManagedScreen implements InputProcessor {

    /**
     * Set by touchDown and cleared by touchUp; render() shades the half whose flag is set,
     * checking blue first.
     */
    boolean isBlueTeamTouched = false;
    boolean isGreenTeamTouched = false;

    private Thread loadMainMenuRunnable = null;
    /**
     * render() acts on 0, where it draws the loading wheel, and on 1, where it opens the main menu
     * and moves to 2 so the switch is requested once.
     */
    int isMainMenuLoading = -1; // not started -1, started 0, loaded 1, opened 2

    DataProviderSQLite dataProvider;
    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;

    Texture blueTeamTexture;
    Texture greenTeamTexture;
    Color backgroundColor;
    Color colorSelected;
    BitmapFont titleFont;
    Label.LabelStyle labelStyleTitle;
    Label labelTitle;
    Label labelBlueTeam;
    Label labelGreenTeam;
    Vector2 blueTextureSize;
    Vector2 greenTextureSize;
    Vector2 blueTexturePos;
    Vector2 greenTexturePos;
    Stage stage;

    FingerPointing fingerPointing;

    InputMultiplexer multiplexer;

    public SelectTeamScreen() {
        dataProvider = new DataProviderSQLite();
        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        blueTeamTexture = new Texture("side_blue.png");
        greenTeamTexture = new Texture("side_green.png");

        backgroundColor = Color.valueOf("#b3b3b3");
        colorSelected = Color.valueOf("#858585");
        titleFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        titleFont.setUseIntegerPositions(false);
        System.out.println("----------> SelectTeamScreen GameConstants.RATIO_1920 = " + GameConstants.RATIO_1920);
        titleFont.getData().setScale(GameConstants.RATIO_1920);
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        labelStyleTitle = new Label.LabelStyle(titleFont, null);
        labelTitle = new Label(MainGameActivity.getString("selectTeamFirstLaunchTitle"), labelStyleTitle);
        labelBlueTeam = new Label(MainGameActivity.getString("teamBlue"), labelStyleTitle);
        labelGreenTeam = new Label(MainGameActivity.getString("teamGreen"), labelStyleTitle);

        // Both images scale by RATIO_1920; e.g. a 600 x 600 texture at ratio 0.667 becomes 400 x
        // 400.
        blueTextureSize = new Vector2(blueTeamTexture.getWidth() * GameConstants.RATIO_1920,
                blueTeamTexture.getHeight() * GameConstants.RATIO_1920);
        greenTextureSize = new Vector2(greenTeamTexture.getWidth() * GameConstants.RATIO_1920,
                greenTeamTexture.getHeight() * GameConstants.RATIO_1920);
        // Each image is centred in its half; e.g. with HALF_SCREEN_WIDTH_PX 640, SCREEN_HEIGHT_PX
        // 720 and size 400, blue sits at (120, 160) and green at (760, 160).
        blueTexturePos = new Vector2((GameConstants.HALF_SCREEN_WIDTH_PX - blueTextureSize.x) * 0.5f,
                (GameConstants.SCREEN_HEIGHT_PX - blueTextureSize.y) * 0.5f);
        greenTexturePos = new Vector2((GameConstants.HALF_SCREEN_WIDTH_PX - greenTextureSize.x) * 0.5f + GameConstants.HALF_SCREEN_WIDTH_PX,
                (GameConstants.SCREEN_HEIGHT_PX - greenTextureSize.y) * 0.5f);
        // Title sits at the top, one cap height tall, with a 40 px margin scaled by the ratio;
        // each team label fills the strip from the screen bottom up to its image, centred.
        labelTitle.setBounds(0, GameConstants.SCREEN_HEIGHT_PX - titleFont.getCapHeight() - GameConstants.RATIO_1920 * 40, GameConstants.SCREEN_WIDTH_PX, titleFont.getCapHeight());
        labelBlueTeam.setBounds(0, 0, GameConstants.HALF_SCREEN_WIDTH_PX, blueTexturePos.y);
        labelGreenTeam.setBounds(GameConstants.HALF_SCREEN_WIDTH_PX, 0, GameConstants.HALF_SCREEN_WIDTH_PX, greenTexturePos.y);
        labelTitle.setColor(Color.BLACK);
        labelBlueTeam.setColor(Color.valueOf("#2a7ffd"));
        labelGreenTeam.setColor(Color.valueOf("#00971a"));
        labelTitle.setAlignment(Align.center);
        labelBlueTeam.setAlignment(Align.center);
        labelGreenTeam.setAlignment(Align.center);

        stage = MainGameActivity.getStage();
        fingerPointing = new FingerPointing();
        fingerPointing.setPosition(0, 0);
        stage.addActor(fingerPointing);

        // Tutorial demo lasting 3.1 s: the finger moves to the centre of the blue half and taps 50
        // px down and back, then does the same on the green half and fades out.
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.moveTo(GameConstants.HALF_SCREEN_WIDTH_PX * 0.5f, 0, 0.6f));
        action.addAction(Actions.moveBy(0, -50, 0.3f));
        action.addAction(Actions.moveBy(0, 50, 0.3f));
        action.addAction(Actions.moveTo(GameConstants.HALF_SCREEN_WIDTH_PX + GameConstants.HALF_SCREEN_WIDTH_PX * 0.5f, 0, 0.8f));
        action.addAction(Actions.moveBy(0, -50, 0.3f));
        action.addAction(Actions.moveBy(0, 50, 0.3f));
        action.addAction(Actions.fadeOut(0.5f));

        fingerPointing.addAction(action);
    }

    @Override
    public void show() {
        // Replaced a few lines below by the multiplexer, which ends up as the active processor.
        Gdx.input.setInputProcessor(this);
        initLoadingWheel();

        blueTeamTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        greenTeamTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Stage goes first so its actors get events before this screen's touch handlers; the
        // screen still receives them, because the stage only consumes events an actor handles.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(backgroundColor);
        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
        // Both flags are never true together after a single touch; blue wins if they are.
        if (isBlueTeamTouched) {
            shapeRenderer.setColor(colorSelected);
            shapeRenderer.rect(0, 0, GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
        } else if (isGreenTeamTouched) {
            shapeRenderer.setColor(colorSelected);
            shapeRenderer.rect(GameConstants.HALF_SCREEN_WIDTH_PX, 0, GameConstants.HALF_SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);

        }
        shapeRenderer.end();

        spriteBatch.begin();
        spriteBatch.draw(blueTeamTexture, blueTexturePos.x, blueTexturePos.y,
                blueTextureSize.x, blueTextureSize.y);
        spriteBatch.draw(greenTeamTexture, greenTexturePos.x, greenTexturePos.y,
                greenTextureSize.x, greenTextureSize.y);
        labelTitle.draw(spriteBatch, 1);
        labelBlueTeam.draw(spriteBatch, 1);
        labelGreenTeam.draw(spriteBatch, 1);

        // loading wheel
        if (isMainMenuLoading == 0) {
            // Elapsed time advances only while the wheel is shown; looping key frames keep it
            // spinning.
            elapsed += Gdx.graphics.getDeltaTime();
            spriteBatch.draw(animation.getKeyFrame(elapsed, true), loadingWheelPos.x, loadingWheelPos.y,
                    loadingWheelSize.x, loadingWheelSize.y);
        }
        spriteBatch.end();

        // Runs after the batch ends; the state is set to 2 before showScreen so later frames don't
        // request the switch again.
        if (isMainMenuLoading == 1) {
            isMainMenuLoading = 2;
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }

        // Stage.act() with no argument uses the graphics delta, capped by the library at 1/30 s.
        stage.act();
        stage.draw();
    }

    float elapsed;
    Animation<TextureRegion> animation;
    Vector2 loadingWheelPos;
    Vector2 loadingWheelSize;
    Texture loadingTexture;

    /**
     * The texture is created only once, but the animation and layout are rebuilt on every show().
     */
    public void initLoadingWheel() {
        if (loadingTexture == null) loadingTexture = new Texture("loading_wheel.png");
        // A sheet 512 px wide gives eight 64 px frames; rows are not split, so only row 0 exists.
        TextureRegion[][] animation2DRegion = TextureRegion.split(loadingTexture, loadingTexture.getWidth() / 8, loadingTexture.getHeight()); // Split sprite sheet into 8 equal-width, full-height regions
        TextureRegion[] animation1DRegion = new TextureRegion[8]; // Create a 1D array to hold your TextureRegions
        int i = 0;
        for (int col=0; col<8; col++) {
            animation1DRegion[i++] = animation2DRegion[0][col]; // Fill animationFrames
        }
        // 0.05 s per frame, so one full turn of eight frames takes 0.4 s.
        animation = new Animation<TextureRegion>(0.05f, animation1DRegion);
        // 50 px from the bottom-left corner, scaled; size comes from any frame, since split makes
        // them all equal.
        loadingWheelPos = new Vector2(50 * GameConstants.RATIO_1920, 50 * GameConstants.RATIO_1920);
        loadingWheelSize = new Vector2(animation.getKeyFrame(1).getRegionWidth() * GameConstants.RATIO_1920,
                animation.getKeyFrame(1).getRegionHeight() * GameConstants.RATIO_1920);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Flips y to a bottom-left origin to match the drawing coordinates; only x decides the
        // half.
        Vector2 vectorTouch = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);
        // Bounds are strict: a touch at x = 0 or exactly at the midline sets neither flag.
        if (vectorTouch.x > 0 && vectorTouch.x < GameConstants.HALF_SCREEN_WIDTH_PX) {
            isBlueTeamTouched = true;
        } else if (vectorTouch.x > GameConstants.HALF_SCREEN_WIDTH_PX) {
            isGreenTeamTouched = true;
        }
        // Returns false so the event is not marked handled.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Any release saves a team: blue if blue was flagged, otherwise green, even when no half
        // was marked.
        if (loadMainMenuRunnable == null) {
            // The tutorial finger is removed from the stage once a choice is made.
            fingerPointing.addAction(Actions.removeActor());
            if (isBlueTeamTouched) {
                isBlueTeamTouched = false;

                saveTeam("Blue");
            } else {
                isGreenTeamTouched = false;

                saveTeam("Green");
            }
        }
        return false;
    }

    /**
     * Reads the current settings row, changes only the team and writes it back, then updates the
     * global team so other code sees it without reading the database again.
     */
    public void saveTeam(String colorTitle) {
        SettingsModel settingsModel = dataProvider.selectSettings();
        settingsModel.setTeam(colorTitle);
        dataProvider.updateSettings(settingsModel);

        GameConstants.PLAYER_TEAM = colorTitle;

        // Picked up on the next render() call, which opens the main menu.
        isMainMenuLoading = 1;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the loading-wheel sheet is released here; it is null if show() never ran.
        if (loadingTexture != null) loadingTexture.dispose();
    }
}
