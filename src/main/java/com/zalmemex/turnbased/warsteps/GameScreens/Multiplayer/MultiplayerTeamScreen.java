/*
 * Lets two players on one device choose which of them takes the blue team and which the green
 * team, then moves on to session creation. The constructor computes the whole layout once: a
 * header band, a footer band holding Back and Next, and a central area with player 1 in the upper
 * half and player 2 in the lower half, each beside a blue and a green face icon. touchDown only
 * records what was pressed, and touchUp acts on it, either switching screens or swapping the two
 * players' teams. The swap updates the team labels and the static team strings that the static
 * getters expose. render draws the background shapes, then every label, button and icon in one
 * sprite batch with unselected faces dimmed, and makes the deferred switch to session creation
 * once Next has set the loading flag.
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
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

/**
 * Multiplayer team screen
 */

public class MultiplayerTeamScreen extends ManagedScreen implements InputProcessor
{
    SpriteBatch spriteBatch;
    ShapeRenderer shapeRenderer;

    Label labelScreenTitle;
    Label labelScreenDescription;

    /**
     * Half the height of the central area between the footer band and the description label; the
     * players' rows are placed relative to its midpoint.
     */
    float centerHalfHeight;
    Vector2 centerHalfPos;

    float topBottomPadding;
    float centerHeight;

    Color colorPlayer1;
    Color colorPlayer2;
    /**
     * Static so the getters below can return them; both stay null until the first instance is
     * constructed.
     */
    static Color greenTeamColor;
    static Color blueTeamColor;
    MenuButton backButton;
    MenuButton nextButton;
    /**
     * Set by touchDown when a menu button is hit, consumed and cleared by touchUp, so a
     * press-release pair acts once.
     */
    MenuButton touchedButton =  null;
    /**
     * One of "blue", "green", "blue2" or "green2" from the last touchDown that hit a face icon;
     * the "2" values are the lower, player 2 row. touchUp reads it and resets it to null.
     */
    String spriteTouched = null;
    /**
     * True when player 1 is on blue, so the upper blue face is drawn opaque and the upper green
     * face dimmed.
     */
    boolean blueSpriteChecked = false;
    /**
     * Same meaning for player 2 and the lower row. Every change toggles both flags together, and
     * the constructor sets them opposite, so they always differ and the two players never share a
     * team.
     */
    boolean blueSpriteChecked2 = true;

    Label labelPlayer1Title;
    Label labelPlayer1TeamTitle;
    Label labelPlayer1Team;
    Label labelPlayer2Title;
    Label labelPlayer2TeamTitle;
    Label labelPlayer2Team;

    MySprite greenFaceSprite;
    MySprite blueFaceSprite;
    Vector2 greenSpriteSize;
    Vector2 blueSpriteSize;
    Vector2 blueSpritePos;
    Vector2 greenSpritePos;
    Vector2 blueSpritePos2;
    Vector2 greenSpritePos2;

    /**
     * Static, so the chosen team names remain readable through getPlayer1Team and getPlayer2Team
     * after this screen is left; each new instance resets them to player 1 blue, player 2 green.
     */
    static String player1Team = "";
    static String player2Team = "";

    /**
     * -1 while idle, 1 after Next has started loading the session creation screen; render checks
     * it at the end of each frame.
     */
    int isMapScreenLoading = -1;
    private Thread loadGameLevelRunnable = null;

    Color backgroundColor;
    Color gTopColor;
    Color gBottomColor;
    float separatorSize;
    Vector2 separatorPos;

    MySprite oneDeviceIcon;
    Vector2 oneDeviceIconSize;
    Vector2 oneDeviceIconPos;

    Vector2 headerPos;
    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;

    Color savedColor;

    GameConstants.PlayScreenType currentScreenType;

    /**
     * Builds the full layout from the screen constants. Positions are computed in order, because
     * later elements are placed relative to labels and sizes set earlier.
     */
    public MultiplayerTeamScreen(GameConstants.PlayScreenType screenType)
    {
        currentScreenType = screenType;

        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        // Default assignment of player 1 to blue and player 2 to green, as localized team names.
        player1Team = MainGameActivity.getString("teamBlue");
        player2Team = MainGameActivity.getString("teamGreen");

        BitmapFont skyFont = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        // Fractional positions and linear filtering let the font, scaled by RATIO_1920, render
        // smoothly at the layout's non-integer coordinates.
        skyFont.setUseIntegerPositions(false);
        skyFont.getData().setScale(GameConstants.RATIO_1920);
        skyFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont gillFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        gillFont.setUseIntegerPositions(false);
        gillFont.getData().setScale(GameConstants.RATIO_1920);
        gillFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle40 = new Label.LabelStyle(skyFont, null);
        Label.LabelStyle labelStyle65 = new Label.LabelStyle(gillFont, null);

        labelScreenTitle = new Label(MainGameActivity.getString("oneDeviceMultiplayer"), labelStyle40);
        labelScreenDescription = new Label(MainGameActivity.getString("selectPlayerTeam"), labelStyle65);

        // Height of both the header and footer bands. The title fills the header band, and the
        // description sits one cap height below the title's bottom edge.
        topBottomPadding = 150f * GameConstants.RATIO_1920;
        labelScreenTitle.setBounds(25f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding,
                GfxUtils.getTextFontWidth(skyFont, labelScreenTitle.getText().toString()), topBottomPadding);
        labelScreenTitle.setAlignment(Align.center);
        labelScreenTitle.setColor(GameConstants.mpYellowTitleColor);

        labelScreenDescription.setPosition(25f, labelScreenTitle.getY() - gillFont.getCapHeight());
        labelScreenDescription.setColor(GameConstants.mpYellowTitleColor);

        // The central area runs from the top of the footer band to 25 units below the description.
        // For example, with padding 150 and description y 880, centerHeight is 705, the half
        // height is 352.5 and the midpoint y is 502.5.
        centerHeight = labelScreenDescription.getY() - topBottomPadding - 25f;
        centerHalfHeight = centerHeight * 0.5f;
        centerHalfPos = new Vector2(0f, topBottomPadding + centerHalfHeight);

        colorPlayer1 = Color.valueOf("#b1b1b1");
        colorPlayer2 = Color.valueOf("#bbbbbb");

        greenTeamColor = Color.valueOf("#006800");
        blueTeamColor = Color.valueOf("#0800a8");

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");
        backButton.setPosition(new Vector2(25f * GameConstants.RATIO_1920, (topBottomPadding - backButton.getHeight()) * 0.5f));
        nextButton = new MenuButton(MainGameActivity.getString("buttonNext"), 190f, false);
        nextButton.setName("nextButton");
        nextButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - nextButton.getWidth() - 25f, backButton.getYpos()));

        labelPlayer1Title = new Label(MainGameActivity.getString("player") + " 1", labelStyle65);
        labelPlayer1TeamTitle = new Label(MainGameActivity.getString("team") + ": ", labelStyle65);
        labelPlayer1Team = new Label(player1Team, labelStyle65);
        labelPlayer2Title = new Label(MainGameActivity.getString("player") + " 2", labelStyle65);
        labelPlayer2TeamTitle = new Label(MainGameActivity.getString("team") + ": ", labelStyle65);
        labelPlayer2Team = new Label(player2Team, labelStyle65);

        // Compares the localized name to "green". If they are equal, player 1 starts on green,
        // otherwise on blue. The flags and label colours are set to agree either way.
        if (player1Team.equals("green"))
        {
            blueSpriteChecked = false;
            blueSpriteChecked2 = true;
            labelPlayer1Team.setColor(greenTeamColor);
            labelPlayer2Team.setColor(blueTeamColor);
        }
        else
        {
            blueSpriteChecked = true;
            blueSpriteChecked2 = false;
            labelPlayer1Team.setColor(blueTeamColor);
            labelPlayer2Team.setColor(greenTeamColor);
        }

        // Player 1's rows start 25 below the top of the upper half, and player 2's rows start 25
        // below the midpoint. Each team value label sits 25 to the right of its "Team: " text.
        labelPlayer1Title.setPosition(25f, centerHalfPos.y + centerHalfHeight - skyFont.getCapHeight() - 25f);
        labelPlayer1TeamTitle.setPosition(labelPlayer1Title.getX(), labelPlayer1Title.getY() - skyFont.getCapHeight() - 25f);
        labelPlayer1Team.setPosition(labelPlayer1TeamTitle.getX() + GfxUtils.getTextFontWidth(gillFont, labelPlayer1TeamTitle.getText().toString()) + 25f, labelPlayer1TeamTitle.getY());
        labelPlayer2Title.setPosition(25f, centerHalfPos.y - skyFont.getCapHeight() - 25f);
        labelPlayer2TeamTitle.setPosition(labelPlayer2Title.getX(), labelPlayer2Title.getY() - skyFont.getCapHeight() - 25f);
        labelPlayer2Team.setPosition(labelPlayer2TeamTitle.getX() + GfxUtils.getTextFontWidth(gillFont, labelPlayer2TeamTitle.getText().toString()) + 25f, labelPlayer2TeamTitle.getY());

        greenFaceSprite = GameAssetManager.getGuiPixSprite("face_1-3_green");
        blueFaceSprite = GameAssetManager.getGuiPixSprite("face_1-3_blue");

        greenSpriteSize = new Vector2(greenFaceSprite.getWidth() * GameConstants.RATIO_1920, greenFaceSprite.getHeight() * GameConstants.RATIO_1920);
        blueSpriteSize = new Vector2(blueFaceSprite.getWidth() * GameConstants.RATIO_1920, blueFaceSprite.getHeight() * GameConstants.RATIO_1920);

        // The blue face sits 200 to the right of the "Team: " text and is top-aligned 25 below the
        // upper half's top. The green face sits 50 to the right of the blue face on the same row.
        blueSpritePos = new Vector2(labelPlayer1TeamTitle.getX() + GfxUtils.getTextFontWidth(gillFont, labelPlayer1TeamTitle.getText().toString()) + 200f, centerHalfPos.y + centerHalfHeight - blueSpriteSize.y - 25f);
        greenSpritePos = new Vector2(blueSpritePos.x + blueSpriteSize.x + 50f, blueSpritePos.y);

        // The player 2 pair reuses the player 1 x positions and is top-aligned 25 below the
        // midpoint of the central area.
        blueSpritePos2 = new Vector2(blueSpritePos.x, centerHalfPos.y - blueSpriteSize.y - 25f);
        greenSpritePos2 = new Vector2(blueSpritePos.x + blueSpriteSize.x + 50f, blueSpritePos2.y);

        backgroundColor = MultiplayerTypeScreen.backgroundColor;
        gTopColor = MultiplayerTypeScreen.gTopColor;
        gBottomColor = MultiplayerTypeScreen.gBottomColor;
        separatorSize = MultiplayerTypeScreen.separatorSize;
        // Centres the separator strip vertically on the screen, using the thickness shared with
        // MultiplayerTypeScreen.
        separatorPos = new Vector2(0f, GameConstants.HALF_SCREEN_HEIGHT_PX - separatorSize * 0.5f);

        oneDeviceIcon = GameAssetManager.getInstance().getGuiPixSprite("one_device_icon_white");
        oneDeviceIconSize = new Vector2(oneDeviceIcon.getWidth() * GameConstants.RATIO_1920, oneDeviceIcon.getHeight() * GameConstants.RATIO_1920);
        // Places the icon 70 scaled units to the right of the title text, centred vertically in
        // the band above the central area.
        oneDeviceIconPos = new Vector2(labelScreenTitle.getX() + + GfxUtils.getTextFontWidth(skyFont, labelScreenTitle.getText().toString()) + 70f * GameConstants.RATIO_1920,
                topBottomPadding + centerHeight + (GameConstants.SCREEN_HEIGHT_PX - (topBottomPadding + centerHeight)) * 0.5f - oneDeviceIconSize.y * 0.5f);

        headerPos = new Vector2(0f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding);
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0f, 0f), topBottomPadding, false);
    }

    @Override
    public void show()
    {
        // Routes all touch and key events to this screen's InputProcessor methods. Catching BACK
        // delivers the Android back key to keyDown instead of the system.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        backButton.setRepeatedImage();
        nextButton.setRepeatedImage();

        MainGameActivity.showAds(true);
    }

    @Override
    public void render(float delta)
    {
        // All shapes are drawn and the ShapeRenderer is ended before the SpriteBatch begins,
        // because the two renderers cannot be active at the same time.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(GameConstants.mpLightBrownColor);
        shapeRenderer.rect(0f, 0f, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);

        // With the four-colour rect, the colours go bottom-left, bottom-right, top-right,
        // top-left. This gives a vertical gradient from gBottomColor at the bottom to gTopColor at
        // the top. The footer fades dark to light upward and the header light to dark.
        shapeRenderer.rect(0, topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);

        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, topBottomPadding, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);

        shapeRenderer.rect(0, headerPos.y, GameConstants.SCREEN_WIDTH_PX, topBottomPadding,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);

        // The plain rect uses the renderer's current colour, which is still the light brown set
        // before the full-screen fill.
        shapeRenderer.rect(separatorPos.x, separatorPos.y, GameConstants.SCREEN_WIDTH_PX, separatorSize);

        shapeRenderer.end();

        spriteBatch.begin();

        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);

        labelScreenTitle.draw(spriteBatch, 1f);
        labelScreenDescription.draw(spriteBatch, 1f);

        backButton.draw(spriteBatch);
        nextButton.draw(spriteBatch);

        labelPlayer1Title.draw(spriteBatch, 1f);
        labelPlayer1TeamTitle.draw(spriteBatch, 1f);
        labelPlayer1Team.draw(spriteBatch, 1f);

        labelPlayer2Title.draw(spriteBatch, 1f);
        labelPlayer2TeamTitle.draw(spriteBatch, 1f);
        labelPlayer2Team.draw(spriteBatch, 1f);

        // Only the alpha changes between face draws: the selected face of each row is drawn at 1
        // and the other at 0.3, while red, green and blue are kept from the batch colour.
        savedColor = spriteBatch.getColor();
        if (blueSpriteChecked)
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 1f);
        else
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 0.3f);
        spriteBatch.draw(blueFaceSprite.getTexture(), blueSpritePos.x, blueSpritePos.y, blueSpriteSize.x, blueSpriteSize.y);

        if (!blueSpriteChecked)
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 1f);
        else
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 0.3f);
        spriteBatch.draw(greenFaceSprite.getTexture(), greenSpritePos.x, greenSpritePos.y, greenSpriteSize.x, greenSpriteSize.y);

        if (blueSpriteChecked2)
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 1f);
        else
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 0.3f);
        spriteBatch.draw(blueFaceSprite.getTexture(), blueSpritePos2.x, blueSpritePos2.y, blueSpriteSize.x, blueSpriteSize.y);

        if (!blueSpriteChecked2)
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 1f);
        else
            spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 0.3f);
        spriteBatch.draw(greenFaceSprite.getTexture(), greenSpritePos2.x, greenSpritePos2.y, greenSpriteSize.x, greenSpriteSize.y);

        // Restores full alpha so the device icon, and later batch users, are not drawn dimmed.
        spriteBatch.setColor(savedColor.r, savedColor.g, savedColor.b, 1f);

        spriteBatch.draw(oneDeviceIcon.getTexture(), oneDeviceIconPos.x, oneDeviceIconPos.y, oneDeviceIconSize.x, oneDeviceIconSize.y);

        spriteBatch.end();

        // The screen switch happens only after this frame has been fully drawn and the batch
        // ended.
        if(isMapScreenLoading == 1)
            openMapScreen();
    }

    /**
     * Switches to the session creation screen, which openMapScreenClicked has already asked
     * ScreenManager to load, and resets the flag so the switch is not repeated.
     */
    public void openMapScreen()
    {
        ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
        isMapScreenLoading = -1;
        loadGameLevelRunnable = null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Converts the input coordinate, which has its origin at the top, to the layout's
        // bottom-up coordinates. For example, screenY 0 becomes SCREEN_HEIGHT_PX.
        Vector2 position = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        // Buttons take priority over faces, and at most one target is recorded. A touch outside
        // every target leaves both fields unchanged. Returns true in all cases, so the event is
        // always consumed.
        if(backButton.checkTouch(position))
            touchedButton = backButton;
        else if (nextButton.checkTouch(position))
            touchedButton = nextButton;
        else
            if ((position.x >= blueSpritePos.x && position.x <= (blueSpritePos.x + blueSpriteSize.x)) &&
                    (position.y >= blueSpritePos.y && position.y <= (blueSpritePos.y + blueSpriteSize.y)))
            {
                spriteTouched = "blue";
            }
            else
            if ((position.x >= greenSpritePos.x && position.x <= (greenSpritePos.x + greenSpriteSize.x)) &&
                    (position.y >= greenSpritePos.y && position.y <= (greenSpritePos.y + greenSpriteSize.y)))
            {
                spriteTouched = "green";
            }
            else
            if ((position.x >= blueSpritePos2.x && position.x <= (blueSpritePos2.x + blueSpriteSize.x)) &&
                    (position.y >= blueSpritePos2.y && position.y <= (blueSpritePos2.y + blueSpriteSize.y)))
            {
                spriteTouched = "blue2";
            }
            else
            if ((position.x >= greenSpritePos2.x && position.x <= (greenSpritePos2.x + greenSpriteSize.x)) &&
                    (position.y >= greenSpritePos2.y && position.y <= (greenSpritePos2.y + greenSpriteSize.y)))
            {
                spriteTouched = "green2";
            }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        // Acts on whatever touchDown recorded, wherever the finger is released; there is no check
        // that the release lies inside the target.
        if(touchedButton!=null)
        {
            // Back returns to the multiplayer type screen. Next hides the ads and starts loading,
            // and render completes the switch. In both cases the button's touch state is ended.
            if(touchedButton.getName().equals(backButton.getName()))
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
            else
                if(touchedButton.getName().equals(nextButton.getName()))
                {
                    MainGameActivity.showAds(false);
                    openMapScreenClicked();
                }
            touchedButton.endTouch();
            touchedButton = null;
        }
        else
            if (spriteTouched != null)
            {
                if (spriteTouched.equals("green"))
                {
                    // Touching a face that is already selected changes nothing. Touching the
                    // dimmed face of either row toggles both flags, which swaps the teams of both
                    // players at once. For example, if player 1 is blue and "green" is touched,
                    // player 1 becomes green and player 2 blue.
                    if(blueSpriteChecked)
                    {
                        blueSpriteChecked = !blueSpriteChecked;
                        blueSpriteChecked2 = !blueSpriteChecked2;
                    }
                }
                else
                    if (spriteTouched.equals("blue") && !blueSpriteChecked)
                    {
                        blueSpriteChecked = !blueSpriteChecked;
                        blueSpriteChecked2 = !blueSpriteChecked2;
                    }
                    else
                        if (spriteTouched.equals("green2"))
                        {
                            if(blueSpriteChecked2)
                            {
                                blueSpriteChecked = !blueSpriteChecked;
                                blueSpriteChecked2 = !blueSpriteChecked2;
                            }
                        }
                        else
                            if (spriteTouched.equals("blue2") && !blueSpriteChecked2)
                            {
                                blueSpriteChecked = !blueSpriteChecked;
                                blueSpriteChecked2 = !blueSpriteChecked2;
                            }

                // Both labels and the static team strings are derived from blueSpriteChecked
                // alone, which is enough because blueSpriteChecked2 is always its opposite.
                if(blueSpriteChecked)
                {
                    player1Team = MainGameActivity.getString("teamBlue");
                    player2Team = MainGameActivity.getString("teamGreen");
                    labelPlayer1Team.setColor(blueTeamColor);
                    labelPlayer2Team.setColor(greenTeamColor);
                }
                else
                {
                    player1Team = MainGameActivity.getString("teamGreen");
                    player2Team = MainGameActivity.getString("teamBlue");
                    labelPlayer1Team.setColor(greenTeamColor);
                    labelPlayer2Team.setColor(blueTeamColor);
                }

                // The label text and colours are refreshed even when the touch did not change the
                // selection.
                labelPlayer1Team.setText(player1Team);
                labelPlayer2Team.setText(player2Team);
                spriteTouched = null;
            }
       return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
    {
        // Returning false leaves cancelled touches unhandled, so a recorded button or face stays
        // pending until the next touchUp.
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // The back key does the same as the Back button, but it leaves the ads flag as it is.
        if (keycode == Input.Keys.BACK)
        {
            ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
            return true;
        }
        else
            return false;
    }

    /**
     * Asks ScreenManager to prepare session creation in one-device multiplayer mode, then sets the
     * flag that makes render switch screens at the end of the next frame.
     */
    public void openMapScreenClicked()
    {
        ScreenManager.getInstance().loadSessionCreateScreen(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER);
        isMapScreenLoading = 1;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public void resize(int width, int height)
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void hide()
    {

    }

    @Override
    public void dispose()
    {

    }

    /**
     * Returns the localized team name last chosen for player 1, which keeps its value after the
     * screen is left.
     */
    public static String getPlayer1Team()
    {
        return player1Team;
    }

    public static String getPlayer2Team()
    {
        return player2Team;
    }

    /**
     * Returns null if no instance of this screen has been constructed yet.
     */
    public static Color getGreenTeamColor()
    {
        return greenTeamColor;
    }

    public static Color getBlueTeamColor()
    {
        return blueTeamColor;
    }
}
