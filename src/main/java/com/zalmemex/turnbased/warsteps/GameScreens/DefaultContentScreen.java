/*
 * Base for screens sharing one layout: a header band with title and description labels, a gradient
 * centre area, and a footer band with a back button. render paints the centre, lets the subclass
 * draw into it, then paints the bands over it so overflow is hidden. It then draws labels and
 * button, lets the subclass draw on top, and runs the shared Stage last. The input methods flip
 * coordinates, track the back button and forward to abstract hooks.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpDarkBrownColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpLightBrownColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpYellowTitleColor;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.getTextFontWidth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;

import de.eskalon.commons.screen.ManagedScreen;

/**
 * This is basic screen implementation class  for including
 * general design elements like colors, header, etc.
 */
public abstract class DefaultContentScreen extends ManagedScreen implements InputProcessor {

    static final String TAG = DefaultContentScreen.class.toString();

    public ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    public SpriteBatch spriteBatch = MainGameActivity.getStaticSpriteBatch();

    public Stage stage = MainGameActivity.getStage();

    Color
            centerColor = Color.valueOf("#b1b1b1"),
            backgroundColor = MultiplayerTypeScreen.backgroundColor,
            gTopColor = MultiplayerTypeScreen.gTopColor,
            gBottomColor = MultiplayerTypeScreen.gBottomColor;
    float separatorSize = MultiplayerTypeScreen.separatorSize;

    protected float paddingLeft = 30 * RATIO_1920;

    BitmapFont font;

    Label labelScreenTitle, labelScreenDescription;

    public float topBottomPadding;

    public float centerHeight;
    float topHeight;

    InputMultiplexer inputMultiplexer;

    public MenuButton backButton;

    /**
     * Static, so every screen instance shares slot 0. It holds the last raw touch position (y from
     * the top), used as the base for drag deltas.
     */
    static Vector2 prevTouches[] = new Vector2[2];

    protected Vector2 headerPos;

    /**
     * Button pressed on touch down, held until touch up decides whether it fires.
     */
    MenuButton touchedButton = null;

    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;

    boolean isShowDescriptionLabel = true;

    public boolean isBackButtonTouchable = true;

    /**
     * When false, drag deltas are measured from the touch-down point; when true, from the previous
     * drag event.
     */
    boolean
            isClearPrevTouchOnDrag = false;

    public DefaultContentScreen() {
        // Scale is set rather than multiplied, so repeated construction doesn't compound it. The
        // scale and linear filter change the font object held by the asset manager, so other users
        // of that font see them too.
        font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont XC0_65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        XC0_65.setUseIntegerPositions(false);
        XC0_65.getData().setScale(RATIO_1920);
        XC0_65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle style = new Label.LabelStyle(font, null);
        Label.LabelStyle styleSmall = new Label.LabelStyle(XC0_65, null);

        labelScreenTitle = new Label(MainGameActivity.getString("websocketMultiplayer"), style);
        labelScreenDescription = new Label(MainGameActivity.getString("serverBrowser"), styleSmall);
        labelScreenDescription.setColor(mpYellowTitleColor);

        topBottomPadding = 150 * RATIO_1920;

        labelScreenTitle.setBounds(
                paddingLeft,
                SCREEN_HEIGHT_PX - topBottomPadding,
                getTextFontWidth(font, labelScreenTitle.getText().toString()),
                150 * RATIO_1920);

        labelScreenTitle.setAlignment(Align.center);
        labelScreenTitle.setColor(mpYellowTitleColor);

        // Puts the description just below the title: the title's bottom, less the smaller font's
        // cap height, raised by 10 scaled units.
        labelScreenDescription.setPosition(
                paddingLeft,
                labelScreenTitle.getY() - XC0_65.getCapHeight() + 10 * RATIO_1920);

        // The centre runs from the footer band's top to 25 scaled units below the description,
        // e.g. RATIO_1920 1, screen height 1080, cap height 40: title y 930, description y 900,
        // centreHeight 900 - 150 - 25 = 725, centre 150 to 875.
        centerHeight = labelScreenDescription.getY() - topBottomPadding - 25 * RATIO_1920;

        // The fill above the centre starts at its top edge with this height, so it reaches past
        // the screen top whenever centreHeight is positive; the header band is drawn over its
        // upper part.
        topHeight = SCREEN_HEIGHT_PX - topBottomPadding + centerHeight;

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        backButton.setName("backButton");
        backButton.setPosition(new Vector2(
                25 * RATIO_1920,
                (topBottomPadding - backButton.getHeight()) * 0.5f));

        headerPos = new Vector2(0, SCREEN_HEIGHT_PX - topBottomPadding);
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);

        decorBlockBottom = new DecorBlockMP(new Vector2(0, 0), topBottomPadding, false);
    }

    public abstract void touchDown(Vector2 pos);

    public abstract void touchUpMy();

    public abstract void touchDragged(float diffX, float diffY);

    public abstract void backButtonTouched();

    public abstract void scrolledWheel(float amountX, float amountY);

    public abstract void drawContent(Batch batch);

    public abstract void drawTopContent(Batch batch);

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        backButton.setRepeatedImage();
        // The stage is added first, so its actors get each event first, and this screen sees only
        // events the stage leaves unhandled.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Catching BACK keeps the platform from acting on the back key, so keyDown can route it to
        // backButtonTouched.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void render(float delta) {
        // ShapeRenderer takes corner colours bottom-left, bottom-right, top-right, top-left, so
        // gBottomColor sits at the bottom edge and gTopColor at the top.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.rect(0, topBottomPadding, SCREEN_WIDTH_PX, centerHeight,
                gBottomColor, gBottomColor, gTopColor, gTopColor);

        shapeRenderer.end();

        // Called with no renderer or batch active, so subclasses begin and end their own drawing;
        // whatever they draw outside the centre is covered by the bands painted next.
        drawContent(spriteBatch);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Footer shades from dark brown at the bottom to light at its top edge; the header band
        // below uses the reverse.
        shapeRenderer.rect(0, 0, SCREEN_WIDTH_PX, topBottomPadding,
                mpDarkBrownColor, mpDarkBrownColor,
                mpLightBrownColor, mpLightBrownColor);

        shapeRenderer.setColor(mpLightBrownColor);
        shapeRenderer.rect(0, topBottomPadding + centerHeight, SCREEN_WIDTH_PX, topHeight);

        shapeRenderer.rect(0, headerPos.y, SCREEN_WIDTH_PX, topBottomPadding, mpLightBrownColor,
                mpLightBrownColor,
                mpDarkBrownColor, mpDarkBrownColor);

        shapeRenderer.end();

        spriteBatch.begin();
        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);
        labelScreenTitle.draw(spriteBatch, 1.0f);
        if (isShowDescriptionLabel) labelScreenDescription.draw(spriteBatch, 1.0f);
        backButton.draw(spriteBatch);
        spriteBatch.end();

        drawTopContent(spriteBatch);

        stage.act();
        stage.draw();
    }

    @Override
    public void dispose() {
        font.dispose();
    }

    /**
     * Shrinks the header to just its band and stretches the centre between the bands, e.g. height
     * 1080, padding 150: centreHeight 780, centre 150 to 930, header fill 930 to 1080.
     */
    public void cutHeader() {
        topHeight = topBottomPadding;
        centerHeight = SCREEN_HEIGHT_PX - topBottomPadding * 2f;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input y counts from the top; flipping it against SCREEN_HEIGHT_PX gives the bottom-up
        // coordinates the button and hook use, while prevTouches keeps the raw values.
        Vector2 touchPos = new Vector2(screenX, SCREEN_HEIGHT_PX - screenY);

        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        } else {
            prevTouches[0].set(screenX, screenY);
        }

        // Only records the press; the back action waits for touch up, and the subclass hook still
        // runs on a back-button hit.
        if (isBackButtonTouchable && backButton.checkTouch(touchPos)) {
            touchedButton = backButton;
        }
        touchDown(touchPos);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (prevTouches[0] != null) prevTouches[0].set(0, 0);
        if (touchedButton != null) {
            // Fires when the press began on the back button, wherever the release lands, then
            // resets the button's touch state.
            if (touchedButton.getName().equals(backButton.getName())) {
                backButtonTouched();
            }
            touchedButton.endTouch();
            touchedButton = null;
        }
        touchUpMy();
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            backButtonTouched();
            return true;
        }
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
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // A drag with no earlier touch down starts from its own position, so its first delta is
        // zero.
        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        }

        // Deltas use raw coordinates, so a positive diffY means moving down the screen. Every
        // pointer shares slot 0. E.g. press at (100, 200), then drags to (110, 205) and (120, 215)
        // give (10, 5) then (20, 15), or (10, 5) then (10, 10) with isClearPrevTouchOnDrag set.
        touchDragged(
                screenX - prevTouches[0].x,
                screenY - prevTouches[0].y);

        if (isClearPrevTouchOnDrag) {
            if (prevTouches[0] == null) {
                prevTouches[0] = new Vector2(screenX, screenY);
            } else {
                prevTouches[0].set(screenX, screenY);
            }
        }

        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        scrolledWheel(amountX, amountY);
        return true;
    }

    /**
     * Refits the label width to the new text and resets x to 30 scaled units and the height to the
     * band, so the centred text stays anchored at the left.
     */
    public void setScreenTitle(String title) {
        labelScreenTitle.setText(title);
        labelScreenTitle.setBounds(
                30 * RATIO_1920,
                SCREEN_HEIGHT_PX - topBottomPadding,
                getTextFontWidth(font, labelScreenTitle.getText().toString()),
                topBottomPadding);
    }

    public void setLabelScreenDescription(String description) {
        labelScreenDescription.setText(description);
    }

    public void setIsShowDescriptionLabel(boolean isShowDescriptionLabel) {
        this.isShowDescriptionLabel = isShowDescriptionLabel;
    }

    public Vector2 getTitleLabelPos() {
        return new Vector2(labelScreenTitle.getX(), labelScreenTitle.getY());
    }

    public float getTitleLabelWidth() {
        return labelScreenTitle.getWidth();
    }

    public void setClearPrevTouchOnDrag(boolean clearPrevTouchOnDrag) {
        isClearPrevTouchOnDrag = clearPrevTouchOnDrag;
    }
}
