/*
 * Tracks one point on the level map: either a mission target with a rectangular capture area or an
 * enemy intelligence marker. It draws the point itself while the camera sees it, or an arrow
 * clamped to the viewport edge that points toward it. updateZoom and updatePos must be called
 * again whenever the camera moves or zooms, since they store the icon position, text positions and
 * angle that draw reads. For targets, the soldierEnter and soldierExit calls drive a three-state
 * capture model (inactive, started, blocked), and plusCaptureTurn counts held turns until it opens
 * the win menu for the current play mode.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MyLine;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;
import java.util.Random;

/**
 * All sizes and positions in this class are world units, derived from pixel sizes with
 * GameConstants.convertPixelsToMeters and scaled by the current camera scale.
 */
public class MapPoint {

    private static final String TAG = MapPoint.class.toString();
    /**
     * Number of plusCaptureTurn calls needed to win. It is static, so every MapPoint shares one
     * value.
     */
    public static int turnsToCapture = 5;
    /**
     * True when the segment from the camera centre to the point crosses no viewport edge, so the
     * point itself is on screen. False means draw uses the edge arrow instead.
     */
    boolean isVisible = false;

    // CAMERA VIEW
    // padding when mapPoint icon in camera intersection. How far from camera viewport
    float intersectionPadding = 0.5f;
    float intersectionPaddingTop;
    float defaultPadding = 0.5f;

    // camera side where the direction to the map point crosses the viewport
    final int INTERSEC_LEFT = 161;
    final int INTERSEC_TOP = 162;
    final int INTERSEC_RIGHT = 163;
    final int INTERSEC_BOTTOM = 164;
    /**
     * Holds one of the INTERSEC_ side codes after updatePos. setIntersection switches on it, and
     * the codes only need to differ from each other.
     */
    int vectorIntersec = 1;
    float half_screen_width, half_screen_height;
    MyLine leftCamVector;
    MyLine topCamVector;
    MyLine rightCamVector;
    MyLine bottomCamVector;
    Vector2 intersectionPoint;
    float mapIconAngle;


    // CONTROLLED SOLDIER
    // id of soldier for target mission
    int targetSoldierId = -1;


    // TEXT
    float textPadding = 0.08f;
    float defaultTextWidth;
    float defaultTextHeight;
    float textWidth;
    float textHeight;
    float textScale = 0.007f;
    float textScale2 = 0.02f;


    // SOLDIERS ON CAPTURE AREA
    boolean isCaptureStarted = false;
    /**
     * -1 means no capture count is running. captureStarted sets it to 0, and each plusCaptureTurn
     * adds one.
     */
    int turnsCaptureCount = -1;

    // CAPTURE STATE
    private int currentCaptureState = 0;
    private int CAPTURE_NOACTIVE = 0;
    private int CAPTURE_STARTED = 1;
    private int CAPTURE_BLOCKED = 2;

    // map point will contain array of soldiers ids who hold this area
    ArrayList<String> captureSoldiersIds = new ArrayList<String>();



    Vector2 initialPos; //  do not append any padding to this vector because this is initial mapPoint position
    boolean isMissionTarget; // if it's target area or enemy intelligence icon

    // sprites
    // capture area texture
    Texture captureAreaTexture;
    Vector2 captureTextureSize;
    // capture area size that appear in camera
    Vector2 captureAreaSize;
    // draw position for map area texture
    Vector2 captureAreaPos;



    // if pointer is located inside of camera viewport
    MySprite iconVisible;
    // how point will appear if it's hide by camera
    MySprite iconHide;
    MySprite iconVisibleYellow;
    MySprite iconHideYellow;
    // image size, will take it from spriteVisible
    Vector2 spriteVisibleSize;
    Vector2 spriteHideSize;
    /**
     * Rotation origin of the arrow icon. updateZoom rescales it, so the arrow rotates around the
     * same point of the image at every zoom.
     */
    float iconOriginX, iconOriginY;
    // vector position of current sprite image before draw
    Vector2 spritePos;

    Label captureLabelSingle, captureLabelSingleBlocked;
    Label textLabel;
    Label textLabelCaptureStarted;
    Label textLabel2;
    // capture started as two lines
    Label captureLabelFirstLine;
    Label captureLabelSecondLine;

    // font for map point text on map
    static BitmapFont font = null;
    /**
     * Reused by updatePos on every call to hold the camera centre, avoiding a new vector each
     * frame.
     */
    Vector2 camCenterPos;




    /**
     * initialPos is stored by reference, and the capture area and its labels are laid out around
     * it once here. The call order matters: icons, labels, the font and the default text size must
     * all exist before updateZoom, which reads every one of them and then runs updatePos.
     */
    public MapPoint(Vector2 initialPos, boolean isMissionTarget) {
        this.initialPos = initialPos;

        this.isMissionTarget = isMissionTarget;

        // Because turnsToCapture is static, this raises the count for every MapPoint. Nothing in
        // this class sets it back to 5.
        if (GameField.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            turnsToCapture = 10;
        }

        // init sprite depends if it's mission target point or enemy intelligence point
        if (isMissionTarget) {
            MySprite captureTr = GameAssetManager.getGuiPixSprite("capture_area_noactive");
            // convert TextureRegion to Texture
            TextureRegion texture = captureTr.getTexture();
            // Only targets get a standalone Texture, because draw stretches it over the capture
            // area with the Batch overload that takes a Texture. replaceCaptureAreaTexture later
            // disposes this one when the state changes.
            captureAreaTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(texture));

            captureTextureSize = new Vector2(captureAreaTexture.getWidth() * GameConstants.RATIO_1920,
                    captureAreaTexture.getHeight() * GameConstants.RATIO_1920);
        }

        // that's how capture area size in camera look like
        captureAreaSize = new Vector2(11f, 7f);
        // Centres a fixed 11 by 7 area on the point. For example, initialPos (20, 10) gives
        // captureAreaPos (14.5, 6.5), so the area covers x 14.5 to 25.5 and y 6.5 to 13.5.
        captureAreaPos = new Vector2(initialPos.x - captureAreaSize.x * 0.5f, initialPos.y - captureAreaSize.y * 0.5f);

        new Label.LabelStyle(font, null);

        // init font
        BitmapFont labelBigBlack = GameAssetManager.getInstance().get("fonts/XC0_40_2.fnt", BitmapFont.class);
        Label.LabelStyle labelStyleBigBlack = new Label.LabelStyle(labelBigBlack, null);
        // Labels are placed at fractional world coordinates and scaled far below 1, so integer
        // snapping is turned off and linear filtering smooths the shrunken glyphs.
        labelStyleBigBlack.font.setUseIntegerPositions(false);
        labelStyleBigBlack.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        if(isMissionTarget) {
            // img
            iconVisible = GameAssetManager.getGuiPixSprite("GI_HUD_target_circle");
            iconHide = GameAssetManager.getGuiPixSprite("GI_HUD_target_arrow");
            iconVisibleYellow = GameAssetManager.getGuiPixSprite("HUD_yellow_circle");
            iconHideYellow = GameAssetManager.getGuiPixSprite("HUD_yellow_arrow");

            // labels
            captureLabelSingle = new Label(MainGameActivity.getString("captureThisArea"), labelStyleBigBlack);
            captureLabelSingle.setBounds(captureAreaPos.x, captureAreaPos.y, captureAreaSize.x, captureAreaSize.y);
            captureLabelSingle.setAlignment(Align.center);
            captureLabelSingle.setColor(Color.valueOf("#666666"));
            captureLabelSingle.setFontScale(textScale2);

            captureLabelSingleBlocked = new Label(MainGameActivity.getString("captureBlocked"), labelStyleBigBlack);
            captureLabelSingleBlocked.setBounds(captureAreaPos.x, captureAreaPos.y, captureAreaSize.x, captureAreaSize.y);
            captureLabelSingleBlocked.setAlignment(Align.center);
            captureLabelSingleBlocked.setColor(Color.valueOf("#610000"));
            captureLabelSingleBlocked.setFontScale(textScale2);
        } else {
            // img
            iconVisible = GameAssetManager.getGuiPixSprite("GI_HUD_attention_circle");
            iconHide = GameAssetManager.getGuiPixSprite("GI_HUD_attention_arrow");

            // labels
            textScale = 0.01f;
            // The font is static and shared. An intelligence marker built after it is loaded
            // rescales it to 0.01, and that scale then applies to labels of every instance.
            if(font != null)
                font.getData().setScale(textScale);
        }

        // Loaded only once while the static font is null. dispose clears it, so the next MapPoint
        // reloads the font and applies the scale and filter again.
        if (font == null) {
            // load XC0_30 font
            font = GameAssetManager.getInstance().get("fonts/XC0_30_2.fnt", BitmapFont.class);
            font.getData().setScale(textScale);
            font.setUseIntegerPositions(false);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        Label.LabelStyle labelStyleTextMap = new Label.LabelStyle(font, null);

        textLabel = new Label("", labelStyleTextMap);
        textLabelCaptureStarted = new Label("", labelStyleTextMap);
        textLabel2 = new Label("", labelStyleTextMap);
        captureLabelFirstLine = new Label(MainGameActivity.getString("captureStarted"), labelStyleBigBlack);
        captureLabelSecondLine = new Label("", labelStyleBigBlack);

        // The started state splits the area into two halves: the upper half reads capture started,
        // and the lower half shows the turns left that captureStarted and plusCaptureTurn write.
        captureLabelFirstLine.setBounds(captureAreaPos.x, captureAreaPos.y + captureAreaSize.y * 0.5f, captureAreaSize.x, captureAreaSize.y * 0.5f);
        captureLabelSecondLine.setBounds(captureAreaPos.x, captureAreaPos.y, captureAreaSize.x, captureAreaSize.y * 0.5f);
        captureLabelFirstLine.setAlignment(Align.center);
        captureLabelSecondLine.setAlignment(Align.center);
        captureLabelFirstLine.setColor(Color.valueOf("#f7e91d"));
        captureLabelSecondLine.setColor(Color.valueOf("#f7e91d"));
        captureLabelFirstLine.setFontScale(textScale2);
        captureLabelSecondLine.setFontScale(textScale2);


        if (this.isMissionTarget) {
            textLabel.setText(" " + MainGameActivity.getString("mapPointText1") + " ");
            textLabel.setColor(Color.valueOf("#49dad0"));

            textLabelCaptureStarted.setText("O");
            textLabelCaptureStarted.setColor(Color.valueOf("#49dad0"));

            textLabel2.setText(MainGameActivity.getString("mapPointText2"));
            textLabel2.setColor(Color.valueOf("#49dad0"));
        } else {
            textLabel.setText("!");
            textLabel.setColor(Color.valueOf("#ff0000"));
        }

        // Measured once at the font's current scale. updateZoom multiplies it by the camera scale
        // to centre all three small labels, so textLabel2 and the turns label are centred using
        // textLabel's width.
        defaultTextWidth = GfxUtils.getTextFontWidth(font, textLabel.getText().toString());
        defaultTextHeight = font.getCapHeight();

        spriteVisibleSize = new Vector2(GameConstants.convertPixelsToMeters(iconVisible.getWidth() * GameConstants.RATIO_1920),
                GameConstants.convertPixelsToMeters(iconVisible.getHeight() * GameConstants.RATIO_1920));
        spriteHideSize = new Vector2(GameConstants.convertPixelsToMeters(iconHide.getWidth() * GameConstants.RATIO_1920),
                GameConstants.convertPixelsToMeters(iconHide.getHeight() * GameConstants.RATIO_1920));

        // Origin is taken from the arrow icon, not the circle, because only the arrow is drawn
        // rotated.
        iconOriginX = GameConstants.convertPixelsToMeters(iconHide.getOriginX());
        iconOriginY = GameConstants.convertPixelsToMeters(iconHide.getOriginY());

        spritePos = new Vector2();
        camCenterPos = new Vector2();

        // updateZoom ends by calling updatePos itself, so after these two calls the layout
        // reflects the camera as it is at construction.
        updateZoom();
        updatePos();
    }


    /**
     * Reads only the state left by updatePos, updateZoom and the capture methods. It changes
     * nothing, so a stale camera layout is drawn as it is.
     */
    public void draw(Batch batch) {
        if (isVisible) {
            if(isMissionTarget) {
                // Draws the whole texture stretched to captureAreaSize, with no rotation or flip,
                // whatever its pixel size.
                batch.draw(captureAreaTexture, captureAreaPos.x, captureAreaPos.y, 0f, 0f,
                        captureAreaSize.x, captureAreaSize.y, 1f, 1f,0f, 0, 0, captureAreaTexture.getWidth(),
                        captureAreaTexture.getHeight(), false, false);

                if(currentCaptureState == CAPTURE_STARTED) {
                    captureLabelFirstLine.draw(batch, 1f);
                    captureLabelSecondLine.draw(batch, 1f);
                } else if(currentCaptureState == CAPTURE_BLOCKED) {
                    captureLabelSingleBlocked.draw(batch, 1f);
                } else {
                    captureLabelSingle.draw(batch, 1f);
                }
            }
        } else {
            // Off screen, a target shows the blue arrow with its two text lines until capture
            // starts. After that it shows the yellow arrow with the turns-left text. An
            // intelligence marker shows the arrow with a single "!" label.
            if(isMissionTarget) {
                // draw target capture icon
                if(!isCaptureStarted) {
                    textLabel.draw(batch, 1f);
                    textLabel2.draw(batch, 1f);
                    batch.draw(iconHide.getTexture(), spritePos.x, spritePos.y, iconOriginX, iconOriginY,
                            spriteHideSize.x, spriteHideSize.y, 1f, 1f, mapIconAngle);
                } else {
                    batch.draw(iconHideYellow.getTexture(), spritePos.x, spritePos.y, iconOriginX, iconOriginY,
                            spriteHideSize.x, spriteHideSize.y, 1f, 1f, mapIconAngle);
                    // draw text
                    textLabelCaptureStarted.draw(batch, 1f);
                }
            } else {
                batch.draw(iconHide.getTexture(), spritePos.x, spritePos.y, iconOriginX, iconOriginY,
                        spriteHideSize.x, spriteHideSize.y, 1f, 1f, mapIconAngle);
                textLabel.draw(batch, 1f);
            }
        }
    }


    // used when clean up game screen
    public static void dispose() {
        // Only clears the static reference. The next constructor loads the font again from the
        // asset manager.
        font = null;
    }


    // where to draw this sprite in world units
    // when use this method you should set initial position yourself
    public void setInitialPos() {
        // Centres the visible icon on initialPos using its zoom-scaled size. Text labels are not
        // moved here, which is why updatePos positions them right after this call.
        spritePos.set(initialPos.x - spriteVisibleSize.x * 0.5f, initialPos.y - spriteVisibleSize.y * 0.5f);
    }

    /**
     * Only the icon follows the new position. captureAreaPos and the capture label bounds keep the
     * values computed in the constructor from the old point.
     */
    public void setInitialPos(Vector2 newMapPointPos) {
        initialPos = newMapPointPos;
        setInitialPos();
    }

    /**
     * Moves the arrow inward from the crossing point so the whole icon stays inside the viewport,
     * then hangs the labels under or beside it. Example: the camera is centred at (0, 0) with a
     * half width of 10, and the point is at (20, 0). The crossing is (10, 0) on the right edge, so
     * spritePos.x becomes 10 - spriteHideSize.x - intersectionPadding.
     */
    private void setIntersection(Vector2 newVectorIntersection) {
        intersectionPoint = newVectorIntersection;
        spritePos.set(intersectionPoint.x, intersectionPoint.y);
        // set image to correct position depend on intersection place with camera
        switch (vectorIntersec) {
            case INTERSEC_LEFT:
                spritePos.x += intersectionPadding; // add padding from left camera
                textLabel.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight - textPadding));
                textLabel2.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight * 2f - textPadding * 2f));
                textLabelCaptureStarted.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight - textPadding));
                break;
            case INTERSEC_TOP:
                // The top edge needs the icon height and the larger top padding subtracted,
                // otherwise the arrow would be drawn above the viewport.
                spritePos.y -= spriteHideSize.y + intersectionPaddingTop; // top sprite icon image is top so we need to move it to bottom
                textLabel.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight - textPadding));
                textLabel2.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight * 2f - textPadding * 2f));
                textLabelCaptureStarted.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight - textPadding));
                break;
            case INTERSEC_RIGHT:
                // On the right edge the label sits above the arrow and the second line below it,
                // instead of both below as on the left and top.
                spritePos.x -= spriteHideSize.x + intersectionPadding;  // move back to left for sprite be in camera
                textLabel.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y + textHeight - textPadding));
                textLabel2.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y - textHeight - textPadding));
                textLabelCaptureStarted.setPosition(spritePos.x + spriteHideSize.x * 0.5f - textWidth * 0.5f,
                        (spritePos.y + textHeight - textPadding));
                break;
            case INTERSEC_BOTTOM:
                spritePos.y += intersectionPadding; // bottom sprite icon image is bottom so we need to move it top

                // Targets align their text with the arrow's left edge. The marker's "!" starts at
                // the horizontal centre of the visible icon size, just under the arrow's bottom.
                if(isMissionTarget) {
                    textLabel.setPosition(spritePos.x, (spritePos.y + textHeight - textPadding));
                    textLabel2.setPosition(spritePos.x, (spritePos.y - textHeight - textPadding));
                    textLabelCaptureStarted.setPosition(spritePos.x, (spritePos.y + textHeight - textPadding));
                } else {
                    // text position for the enemy intelligence icon
                    textLabel.setPosition(spritePos.x + spriteVisibleSize.x * 0.5f, spritePos.y - textPadding);
                }
                break;
        }
    }


    /**
     * Records which soldier plotted this mission. plusCaptureTurn uses the value in one-device
     * multiplayer, and -1 means none.
     */
    public void setSoldierId(int targetSoldierId) {
        this.targetSoldierId = targetSoldierId;
    }


    /**
     * Starts or restarts the count at 0 and switches the area texture to the started image. A
     * soldierId of -1 is ignored by addSoldierOnCaptureArea, which lets soldierExit restart the
     * count without adding anyone.
     */
    public void captureStarted(int soldierId) {
        Gdx.app.log(TAG, "--------> captureStarted() soldierId = " + soldierId);
        turnsCaptureCount = 0;
        isCaptureStarted = true;
        currentCaptureState = CAPTURE_STARTED;
        addSoldierOnCaptureArea(soldierId);

        // With turnsToCapture 5 this shows 5 turns left. The same text also goes to the second
        // line of the label drawn inside the area.
        textLabelCaptureStarted.setText(MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));
        MySprite captureTr = GameAssetManager.getGuiPixSprite("capture_area_started");

        TextureRegion texture = captureTr.getTexture();
        replaceCaptureAreaTexture(texture);
        Gdx.app.log(TAG, "---------> captureLabelSecondLine.setText() = " +
                MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));
        captureLabelSecondLine.setText(MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));
    }



    /**
     * Ids are stored as decimal strings and added only once each, so the size of the list counts
     * distinct soldiers. The team checks below rely on every entry parsing back to an int.
     */
    public void addSoldierOnCaptureArea(int soldierId) {
        if(soldierId == -1)
            return;

        if(!captureSoldiersIds.contains(String.valueOf(soldierId))) {
            Gdx.app.log(TAG, "----------> addSoldierOnCaptureArea() soldierId = " + soldierId);
            captureSoldiersIds.add(String.valueOf(soldierId));
        }
    }


    /**
     * List.remove(Object) removes one matching string if present and does nothing otherwise.
     */
    public void removeSoldierFromCaptureArea(int soldierId) {
        Gdx.app.log(TAG, "----------> removeSoldierFromCaptureArea() soldierId = " + soldierId);
        captureSoldiersIds.remove(String.valueOf(soldierId));
    }


    // capture ends when soldier who capture it is die or move
    public void captureEnd(int soldierId) {
        // Clears the count and state, removes only the given id, and shows the inactive texture
        // again. Any other ids still in the list stay there.
        Gdx.app.log(TAG, "--------> captureEnd() soldierId = " + soldierId);

        isCaptureStarted = false;
        turnsCaptureCount = -1;
        currentCaptureState = CAPTURE_NOACTIVE;
        captureSoldiersIds.remove(String.valueOf(soldierId));
        MySprite captureTr = GameAssetManager.getGuiPixSprite("capture_area_noactive");

        TextureRegion texture = captureTr.getTexture();
        replaceCaptureAreaTexture(texture);
    }


    /**
     * Empties the soldier list without touching the capture state, count or texture.
     */
    public void clearCaptureSoldierNames() {
        captureSoldiersIds.clear();
    }


    // capture is blocked by enemy
    public void captureBlocked() {
        isCaptureStarted = false; // because stop count
        turnsCaptureCount = -1; // reset count
        currentCaptureState = CAPTURE_BLOCKED;
        MySprite captureTr = GameAssetManager.getGuiPixSprite("capture_area_blocked");

        TextureRegion texture = captureTr.getTexture();
        replaceCaptureAreaTexture(texture);
    }

    // swaps the capture area texture, releasing the previous one
    private void replaceCaptureAreaTexture(TextureRegion texture) {
        // Disposes the previous Texture before replacing it, because the Texture is a GPU resource
        // owned by this object.
        if (captureAreaTexture != null) {
            captureAreaTexture.dispose();
        }
        captureAreaTexture = GfxUtils.extractTextureFromRegion(texture);
    }


    // used for map point turn capture
    public void plusCaptureTurn() {
        // The count goes up whatever the current state is. Starting from the reset value -1, one
        // call gives 0.
        turnsCaptureCount += 1;

        System.out.println("--------> plusCaptureTurn() Turns left = "
                + (turnsToCapture - turnsCaptureCount) + " | turnsCaptureCount = " + turnsCaptureCount);
        textLabelCaptureStarted.setText(MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));
        Gdx.app.log(TAG, "---------> captureLabelSecondLine.setText() = " +
                MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));
        captureLabelSecondLine.setText(MainGameActivity.getString("turnsLeft") + ": " + (turnsToCapture - turnsCaptureCount));

        // Example with turnsToCapture 5: after captureStarted sets the count to 0, the fifth call
        // makes it 5, so 0 turns left are shown and the win handling below runs. The count is not
        // reset here, so further calls run this branch again.
        if(turnsCaptureCount >= turnsToCapture) {
            Gdx.app.log(TAG, "----------> mapPoint target capture end! targetSoldierName = " + targetSoldierId);

            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                GraphicInterface.openWinMenu(true);
            } else if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                // display win for player who control soldier during mission

                // if no one plotted pointer but someone is on capture area
                if(targetSoldierId == -1 && !captureSoldiersIds.isEmpty()) {
                    // When no soldier was plotted, the win goes to the first soldier recorded on
                    // the area.
                    targetSoldierId = Integer.parseInt(captureSoldiersIds.get(0));
                }

                LevelScreenMultiplayer.showWinMenuForOneDeviceMP(targetSoldierId);
            } else { // bluetooth or web play
                // playerNum is derived from the server flag but is only logged. The winner is
                // decided from the team counts below.
                int playerNum = 0;
                if(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {
                    playerNum = 1;
                } else {
                    playerNum = 2;
                }
                Gdx.app.log(TAG, "---------> show win/fail screen after target captured for BT/web playerNum = " + playerNum);

                ArrayList<Integer> p1SoldiersIdsList = LevelScreenMultiplayer.getP1SoldiersIdsList();
                ArrayList<Integer> p2SoldiersIdsList = LevelScreenMultiplayer.getP2SoldiersIdsList();
                int countSoldier1OnPoint = 0;
                int countSoldier2OnPoint = 0;

                // all soldiers that in capture area stored in this array
                for (String id: captureSoldiersIds) {
                    // Each id on the area is checked against both teams' lists, counting how many
                    // soldiers of each team stand on the point.
                    for (Integer p1Id: p1SoldiersIdsList) {
                        if(Integer.parseInt(id) == p1Id) {
                            countSoldier1OnPoint++;
                        }
                    }
                    for (Integer p2Id: p2SoldiersIdsList) {
                        if(Integer.parseInt(id) == p2Id) {
                            countSoldier2OnPoint++;
                        }
                    }
                }

                // A win menu opens only when exactly one team is present. If both teams or neither
                // team are on the area, nothing is shown.
                if(countSoldier1OnPoint > 0 && countSoldier2OnPoint == 0) { // player 1 is controlling this area, OPEN WIN MENU FOR HIM and cancel win/fail menu
                    LevelScreenMultiplayer.showWinMenu(1, true);
                } else if(countSoldier2OnPoint > 0 && countSoldier1OnPoint == 0) {  // player 2 is controlling this area, OPEN WIN MENU FOR HIM and cancel win/fail menu
                    LevelScreenMultiplayer.showWinMenu(2, true);
                }
            }
        }
    }


    /**
     * -1 when no capture count is running, otherwise the number of completed capture turns.
     */
    public int getTurnsCaptureCount() {
        return turnsCaptureCount;
    }

    public boolean getIsCaptureStarted() {
        return isCaptureStarted;
    }

    /**
     * Returns the plotted soldier, or the fallback chosen in plusCaptureTurn once a one-device win
     * has fired.
     */
    public int getSoldierId() {
        return targetSoldierId;
    }

    /**
     * Returns the stored reference, so changes to the returned vector move the point for later
     * updatePos calls.
     */
    public Vector2 getInitialPos() {
        return initialPos;
    }

    public Vector2 getSpriteVisibleSize() {
        return spriteVisibleSize;
    }

    /**
     * Returns the live vector that updatePos and setIntersection overwrite.
     */
    public Vector2 getSpritePos() {
        return spritePos;
    }

    ///////////
    /// ZOOM
    //////////

    public void updateZoom() {
        // The camera scale grows as the view zooms out, so every on-screen size below is
        // multiplied by it to keep icons and text the same apparent size. Career play reads
        // LevelScreen's camera, and every other mode reads LevelScreenMultiplayer's.
        float camScale = 1f;
        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            camScale = LevelScreen.getCam().getScale();
        } else {
            camScale = LevelScreenMultiplayer.getCam().getScale();
        }
        // These half sizes define the viewport rectangle that updatePos tests against.
        half_screen_width = GameConstants.HALF_SCREEN_WIDTH * camScale;
        half_screen_height = GameConstants.HALF_SCREEN_HEIGHT * camScale;


        // scale padding from top and left side
        intersectionPadding = defaultPadding * camScale;
        // for top side icon need to more padding because it add some padding by itself by transparent pixels on image
        intersectionPaddingTop = (defaultPadding + 0.3f) * camScale;


        // icons
        iconOriginX = GameConstants.convertPixelsToMeters(iconHide.getOriginX()) * camScale; // update origin
        // Icon sizes are rebuilt from the base pixel sizes each time instead of multiplying the
        // old values, so repeated zooms do not compound.
        iconOriginY = GameConstants.convertPixelsToMeters(iconHide.getOriginY()) * camScale; // update origin
        spriteVisibleSize.set(GameConstants.convertPixelsToMeters(iconVisible.getWidth() * GameConstants.RATIO_1920) * camScale,
                GameConstants.convertPixelsToMeters(iconVisible.getHeight() * GameConstants.RATIO_1920) * camScale);
        spriteHideSize.set(GameConstants.convertPixelsToMeters(iconHide.getWidth() * GameConstants.RATIO_1920) * camScale,
                GameConstants.convertPixelsToMeters(iconHide.getHeight() * GameConstants.RATIO_1920) * camScale);

        // text
        textWidth = defaultTextWidth * camScale;
        textHeight = defaultTextHeight * camScale;
        textLabel.setFontScale(textScale * camScale);
        textLabel2.setFontScale(textScale * camScale);
        textLabelCaptureStarted.setFontScale(textScale * camScale);
        textPadding = 0.08f * camScale;

        // Positions depend on the sizes just changed, so the layout is recomputed at once.
        updatePos();
    }


    /**
     * center of new target sprite
     * @return true if the map point is outside the camera viewport, false if it is visible
     */
    public boolean updatePos() {
        // Returns true when the point is off screen. The result rests on whether the segment from
        // the camera centre to the point crosses any viewport edge.
        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            camCenterPos.set(LevelScreen.getCam().getPosX(), LevelScreen.getCam().getPosY());
        } else {
            camCenterPos.set(LevelScreenMultiplayer.getCam().getPosX(), LevelScreenMultiplayer.getCam().getPosY());
        }

        // The four edges form the viewport rectangle around the camera centre. The bottom edge
        // runs right to left.
        leftCamVector = new MyLine(camCenterPos.x - half_screen_width, camCenterPos.y - half_screen_height,
                camCenterPos.x - half_screen_width, camCenterPos.y + half_screen_height);
        topCamVector = new MyLine(camCenterPos.x - half_screen_width, camCenterPos.y + half_screen_height,
                camCenterPos.x + half_screen_width, camCenterPos.y + half_screen_height);
        rightCamVector = new MyLine(camCenterPos.x + half_screen_width, camCenterPos.y - half_screen_height,
                camCenterPos.x + half_screen_width, camCenterPos.y + half_screen_height);
        bottomCamVector = new MyLine(camCenterPos.x + half_screen_width, camCenterPos.y - half_screen_height,
                camCenterPos.x - half_screen_width, camCenterPos.y - half_screen_height);

        // Direction from the camera centre to the point, normalised, used only for the arrow
        // rotation.
        Vector2 initialVector = new Vector2(initialPos.x - camCenterPos.x, initialPos.y - camCenterPos.y);
        Vector2 normalizedVec = GameConstants.normalizeVector(initialVector);
        // The angle is measured from straight up. A point to the right gets a negative angle,
        // which rotates the arrow clockwise under libGDX's counterclockwise-positive rotation in
        // Batch.draw.
        mapIconAngle = GameConstants.angleBetweenVectors(new Vector2(0f, 1f), normalizedVec);
        if(normalizedVec.x > 0f) {
            mapIconAngle *= -1f; // into negative angle
        }

        // draw mission arrow pointer
        // find AB vector intersection
        Vector2 intersect = GameConstants.findIntersection(leftCamVector.getStart(), leftCamVector.getEnd(), camCenterPos,
                initialPos);
        // Edges are tried in the order left, top, right, bottom, and the first non-null crossing
        // wins. vectorIntersec is written before each test, so it names the edge whose test
        // produced the result.
        vectorIntersec = INTERSEC_LEFT;
        if(intersect == null) {
            intersect = GameConstants.findIntersection(topCamVector.getStart(), topCamVector.getEnd(), camCenterPos,
                    initialPos);
            vectorIntersec = INTERSEC_TOP;
        }
        if(intersect == null) {
            intersect = GameConstants.findIntersection(rightCamVector.getStart(), rightCamVector.getEnd(), camCenterPos,
                    initialPos);
            vectorIntersec = INTERSEC_RIGHT;
        }
        if(intersect == null) {
            intersect = GameConstants.findIntersection(bottomCamVector.getStart(), bottomCamVector.getEnd(), camCenterPos,
                    initialPos);
            vectorIntersec = INTERSEC_BOTTOM;
        }
        // A crossing means the point lies beyond that edge. The arrow is clamped to the crossing,
        // and the point is drawn as off screen.
        if (intersect != null) { // draw sprite if mapPoint is not visible by camera
            setIntersection(intersect);
            isVisible = false;
            return true;
        } else { // draw target in camera viewport
            // No edge is crossed, so the point lies inside the viewport. The icon is centred on
            // it, and the labels are stacked under the visible icon's centre.
            setInitialPos();

            // The turns label takes the second-line slot, the same place as textLabel2, since draw
            // shows only one of them.
            textLabel.setPosition(spritePos.x + spriteVisibleSize.x * 0.5f - textWidth * 0.5f,
                    (spritePos.y - textHeight - textPadding));
            textLabel2.setPosition(spritePos.x + spriteVisibleSize.x * 0.5f - textWidth * 0.5f,
                    (spritePos.y - textHeight * 2f - textPadding * 2f));
            textLabelCaptureStarted.setPosition(spritePos.x + spriteVisibleSize.x * 0.5f - textWidth * 0.5f,
                    (spritePos.y - textHeight * 2f - textPadding * 2f));
            isVisible = true;
            return false;
        }
    }


    /**
     * return true if the given position is inside the capture area
     */
    public boolean getIsSoldierIntersect(Vector2 controlledSoldierPos) {
        // The bounds are inclusive, so a position exactly on the area edge counts as inside. With
        // the example area from the constructor, (25.5, 13.5) is inside.
        if(controlledSoldierPos.x >= captureAreaPos.x && controlledSoldierPos.x <= captureAreaPos.x + captureAreaSize.x &&
                controlledSoldierPos.y >= captureAreaPos.y && controlledSoldierPos.y <= captureAreaPos.y + captureAreaSize.y) {
            return true;
        }
        return false;
    }


    // return true if soldier on point right now
    public boolean isSoldierOnPoint() {
        // Uses LevelScreen's soldier list, so it answers for the career player's soldiers. It
        // returns true as soon as any recorded id matches.
        ArrayList<Integer> allSoldiersIds = LevelScreen.getSoldiersIdsList();
        for (String id: captureSoldiersIds) {
            for (Integer sid: allSoldiersIds) {
                if (sid == Integer.parseInt(id)) {
                    return true;
                }
            }
        }
        return false;
    }


    public int getCountSoldiersOnPoint() {
        return captureSoldiersIds.size();
    }


    // return true if soldier AI on point right now
    public boolean isAiSoldierOnPoint() {
        // Same scan as isSoldierOnPoint, against LevelScreen's AI soldier ids instead.
        ArrayList<Integer> allAiIds = LevelScreen.getAiSoldiersIdsList();
        for (String id: captureSoldiersIds) {
            for (Integer sid: allAiIds) {
                if (sid == Integer.parseInt(id)) {
                    return true;
                }
            }
        }
        return false;
    }


    // return true if soldiers of both players are on the capture area
    public boolean isEnemyOnCaptureArea(int soldierId) {
        // soldierId is only logged. The result depends only on which team ids appear in the
        // capture list.
        Gdx.app.log(TAG, "----------> isEnemyOnCaptureArea() soldierId = " + soldierId);

        boolean isTeamOnCaptureP1 = false;
        boolean isTeamOnCaptureP2 = false;

        ArrayList<Integer> p1TeamIds = LevelScreenMultiplayer.getP1SoldiersIdsList();
        for (int id: p1TeamIds) {
            for (String sId: captureSoldiersIds) {
                if(id == Integer.parseInt(sId)) {
                    isTeamOnCaptureP1 = true;
                }
            }
        }

        ArrayList<Integer> p2TeamIds = LevelScreenMultiplayer.getP2SoldiersIdsList();
        for (int id: p2TeamIds) {
            for (String sId: captureSoldiersIds) {
                if(id == Integer.parseInt(sId)) {
                    isTeamOnCaptureP2 = true;
                }
            }
        }

        Gdx.app.log(TAG, "----------> isTeamOnCaptureP1 = " + isTeamOnCaptureP1 + " | isTeamOnCaptureP2 = " + isTeamOnCaptureP2);

        // True only when both teams have at least one soldier on the area. One team alone, or an
        // empty area, gives false.
        if(isTeamOnCaptureP1 && isTeamOnCaptureP2) {
            return true;
        }
        Gdx.app.log(TAG, "------------> isEnemyOnCaptureArea() false");
        return false;
    }


    //////////////////////
    /// SOLDIER CAPTURE
    //////////////////////

    public boolean getIsBlocked() {
        // The only way to read the blocked state from outside the class.
        return currentCaptureState == CAPTURE_BLOCKED;
    }


    /**
     * When soldier enter in capture area
     */
    public void soldierEnter(int soldierId) {
        Gdx.app.log(TAG, "----------> soldierEnter() soldierId = " + soldierId);

        // if no one capture this point yet
        if(captureSoldiersIds.isEmpty()) {
            // The first soldier on an empty area starts a fresh count at 0.
            captureStarted(soldierId);
        } else { // someone is on capture zone already
            // A later soldier from the same team joins without resetting the count. The state is
            // checked only after the add, so the new soldier is included in the team test.
            addSoldierOnCaptureArea(soldierId);


            // if enemy is on capture zone
            if(isEnemyOnCaptureArea(soldierId)) {
                // Blocking stops the count at -1 and shows the blocked texture. Progress is lost,
                // and counting restarts from 0 only through soldierExit.
                captureBlocked();
            }
        }
    }


    /**
     * When soldier exit from capture area
     */
    public void soldierExit(int soldierId) {
        Gdx.app.log(TAG, "----------> soldierExit() soldierId = " + soldierId + " | captureSoldiersNames.size() = " + captureSoldiersIds.size());
        Gdx.app.log(TAG, "----------> isOnlyOneTeamHoldingArea() = " + isOnlyOneTeamHoldingArea());
        // With zero or one id recorded, the whole capture ends, even if the recorded id is not
        // soldierId.
        if(captureSoldiersIds.size() <= 1) { // only one soldier on capture area
            captureEnd(soldierId);
        } else {
            // Example: soldiers 3 and 4 of one team hold the area with the count at 3. When 4
            // exits, only one team remains, so captureStarted(-1) resets the count to 0 and shows
            // all turns left again.
            removeSoldierFromCaptureArea(soldierId);
            // restart capture after leave from capture zone
            if(isOnlyOneTeamHoldingArea()) {
                // here we pass ID -1 so no soldier is added to the capture area
                captureStarted(-1);
            } else { // enemy still on capture area, capture still blocked
                captureBlocked();
            }
        }
    }


    /**
     * @return true if enemy is not present in current capture area, only one team on capture area
     */
    public boolean isOnlyOneTeamHoldingArea() {
        // get soldiers of two players
        ArrayList<Integer> p1TeamIds = LevelScreenMultiplayer.getP1SoldiersIdsList();
        ArrayList<Integer> p2TeamIds = LevelScreenMultiplayer.getP2SoldiersIdsList();
        // if one of teams became empty so this mean only one can hold the point
        int countTeamOnCapture1 = 0;
        int countTeamOnCapture2 = 0;

        for (int id: p1TeamIds) {
            for (String sId: captureSoldiersIds) {
                if(id == Integer.parseInt(sId)) {
                    countTeamOnCapture1 += 1;
                }
            }
        }
        for (int id: p2TeamIds) {
            for (String sId: captureSoldiersIds) {
                if(id == Integer.parseInt(sId)) {
                    countTeamOnCapture2 += 1;
                }
            }
        }

        // Also true when neither team has anyone on the area, because both counts are then 0.
        if(countTeamOnCapture1 == 0 || countTeamOnCapture2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a random integer point in a box centred on the origin. boundLeft sets the x range
     * and boundRight sets the y range. Example: boundLeft 100 gives centerLeft 45 and maxX 55, so
     * x is in -55..55. boundRight 40 gives centerRight 18, so y is in -22..22.
     */
    public static Vector2 getRandomTargetPoint(int boundLeft, int boundRight) {
        // The results are rounded, so the kept half-range is about 55 percent of each bound. A
        // bound of 0 always yields 0 on that axis.
        int centerLeft = Math.round(boundLeft * 0.45f);
        int centerRight = Math.round(boundRight * 0.45f);

        // symmetric ranges around zero for x and y
        int maxX = boundLeft - centerLeft;
        int minX = maxX * -1;
        int maxY = boundRight - centerRight;
        int minY = maxY * -1;

        Random random = new Random();

        // nextInt needs a positive argument. A negative bound such as -1 gives maxX -1 and
        // nextInt(-1), which throws IllegalArgumentException.
        int x = random.nextInt(maxX - minX + 1) + minX;
        int y = random.nextInt(maxY - minY + 1) + minY;

        return new Vector2(x, y);
    }

}
