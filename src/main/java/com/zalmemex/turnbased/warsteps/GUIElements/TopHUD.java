/*
 * Draws the strip across the top of the battle screen. The strip shows a background that repeats
 * sideways, and then one of two views: the selected soldier's type icon, name and stat bars, or a
 * looping loading wheel with a turn label while isEnemyTurn is set. The bars, labels, selected
 * soldier and turn flag are static, so game code can refresh them through static methods, and each
 * new instance overwrites them. Call setRepeatedImages after the constructor and before draw,
 * because it builds the positions, the bars and the wheel animation. In web socket multiplayer,
 * four boost slots sit just below the strip, and checkTouch/endTouch pass taps on them to the
 * listener.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelAchive;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostItem;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.HALF_SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType.CAREER;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;

public class TopHUD {
    /**
     * Static and shared by every instance; initPositions replaces all three on each call, and the
     * static update methods skip their work while a bar is still null.
     */
    static StatsBar expBar, healthBar, stepsBar;

    static Label labelSoldierName, labelAITurn;
    static Texture backBase;
    static Soldier selectedSoldier;
    static MySprite soldierTypeIcon;
    static Vector2 loadingWheelPos;
    /**
     * Chooses which branch draw takes: the wheel and turn label when true, the soldier's details
     * otherwise.
     */
    static boolean isEnemyTurn = false;
    private final static String TAG = TopHUD.class.toString();
    Animation<TextureRegion> loadingWheelAnim;
    /**
     * initPositions sets this again with the same formula, so the two values stay equal.
     */
    int baseHeight = (int) (80f * RATIO_1920);
    int barsWidth = (int) (380f * RATIO_1920);
    int barsHeight = (int) (50f * RATIO_1920);
    int iconPadding = (int) (10f * RATIO_1920);
    int namePadding = (int) (80 * RATIO_1920);
    int barsPadding = (int) (45 * RATIO_1920);
    int baseWidth;
    float xTrans, yTrans, yTransBorder;
    /**
     * enemyTurnFontWidth holds half the drawn width of enemyTurnText; nameTextPos subtracts it
     * from the screen centre.
     */
    float enemyTurnFontWidth = 0, font2Height = 0;
    Vector2 nameTextPos;
    String soldierName;
    Vector2 typeIconPos;
    Vector2 typeIconSize;
    /**
     * Grows only while isEnemyTurn is set, so the wheel resumes at the frame where it stopped.
     */
    float elapsed;
    /**
     * Static and written by each constructor, so the most recently built HUD decides whether the
     * static updateExperience does anything.
     */
    private static boolean isShowExpBar = true;
    /**
     * Stays empty unless initSessionBoostItems runs, so in other modes draw, checkTouch and
     * endTouch loop over nothing.
     */
    ArrayList<SessionBoostItem> sessionBoostItems = new ArrayList<>();
    float paddingLeft = 30 * RATIO_1920;
    float armySelectMenuWidth;

    public interface BoostItemTouchListener {
        void onBoostItemTouched(ShopItem shopItem);
    }

    BoostItemTouchListener boostItemTouchListener;
    /**
     * Set by checkTouch on a hit and cleared by endTouch.
     */
    boolean isTouched = false;
    String enemyTurnText;

    public TopHUD(boolean isShowExpBar, BoostItemTouchListener boostItemTouchListener, float armySelectMenuWidth) {
        TopHUD.isShowExpBar = isShowExpBar;
        this.boostItemTouchListener = boostItemTouchListener;
        this.armySelectMenuWidth = armySelectMenuWidth;
        BitmapFont font = GameAssetManager.getInstance().get("fonts/ws_font2.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle nameStyle = new Label.LabelStyle(font, null);
        labelSoldierName = new Label("", nameStyle);
        labelSoldierName.setColor(Color.valueOf("#ffff00"));
        enemyTurnText = MainGameActivity.getString("enemyTurnText");
        // Every mode except career shows the "playerTurnText" string instead of "enemyTurnText".
        if (!GraphicInterface.screenType.equals(CAREER)) {
            enemyTurnText = MainGameActivity.getString("playerTurnText");
        }
        Label.LabelStyle aiTurnStyle = new Label.LabelStyle(font, null);
        labelAITurn = new Label(enemyTurnText, aiTurnStyle);
        labelAITurn.setColor(Color.WHITE);

        // Built only once and kept across instances until dispose releases it.
        if (backBase == null) {
            backBase = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("GI_HUD_top_plashka").getTexture()));
        }

        // The local and Bluetooth modes replace the label text based on which device is the
        // server. The server shows "Player 2 turn in progress" and the other device shows "Player
        // 1 turn in progress".
        if (GameField.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)
                || GameField.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {
                labelAITurn.setText("Player 2 turn in progress");
            } else {
                labelAITurn.setText("Player 1 turn in progress");
            }
        }

        // Measured from enemyTurnText and not from the label's final text, so a label set by the
        // multiplayer branch above does not change this width.
        enemyTurnFontWidth = GfxUtils.getTextFontWidth(font, enemyTurnText) * 0.5f;
        font2Height = font.getCapHeight();

        soldierTypeIcon = GameAssetManager.getGuiPixSprite("icon_cadet");
        // The icon is drawn at 60% of its sprite size times RATIO_1920.
        typeIconSize = new Vector2(soldierTypeIcon.getWidth() * GameConstants.RATIO_1920 * 0.6f, soldierTypeIcon.getHeight() * GameConstants.RATIO_1920 * 0.6f);
    }

    /**
     * Disposes the shared background texture and drops the reference, so the next constructor
     * builds it again.
     */
    public static void dispose() {
        if (backBase != null) {
            backBase.dispose();
        }
        backBase = null;
    }

    /**
     * Repeat wrap lets draw ask for a source region wider than the texture, which makes the
     * texture tile across the screen. initPositions must come next, because the bars it creates
     * are used on the following lines and initAnimImage reads its nameTextPos and yTrans.
     */
    public void setRepeatedImages() {
        backBase.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        initPositions();
        expBar.setRepeatedImage();
        healthBar.setRepeatedImage();
        stepsBar.setRepeatedImage();
        initAnimImage();
    }

    public void draw(Batch batch) {
        // The source rectangle is baseWidth texels wide and the texture's full height, drawn into
        // baseWidth by baseHeight. The background therefore tiles horizontally and is scaled
        // vertically.
        batch.draw(backBase, xTrans, yTrans, 0, 0, baseWidth, baseHeight, 1, 1, 0, 0, 0, baseWidth, backBase.getHeight(), false, false);
        if (isEnemyTurn) {
            elapsed += Gdx.graphics.getDeltaTime();
            batch.draw(loadingWheelAnim.getKeyFrame(elapsed, true), loadingWheelPos.x, loadingWheelPos.y);
            labelAITurn.draw(batch, 1);
        } else {
            batch.draw(soldierTypeIcon.getTexture(), typeIconPos.x, typeIconPos.y, typeIconSize.x, typeIconSize.y);
            if (isShowExpBar) {
                expBar.draw(batch);
            }
            healthBar.draw(batch);
            stepsBar.draw(batch);
            labelSoldierName.draw(batch, 1f);

            // Boost slots are drawn only outside the enemy turn.
            for (SessionBoostItem item : sessionBoostItems) {
                item.draw(batch);
            }
        }

    }

    public void initAnimImage() {
        Texture wheelAnType = GameAssetManager.getInstance().get("loading_wheel_white.png", Texture.class);
        // Use the split utility method to create a 2D array of TextureRegions. This is
        // possible because this sprite sheet contains frames of equal size and they are
        // all aligned.
        final int FRAME_COLS = 8;

        // The sheet is cut into one row of 8 equal columns. At 0.05 seconds per frame, one looping
        // cycle lasts 0.4 seconds.
        TextureRegion[][] tmpArr = TextureRegion.split(wheelAnType, wheelAnType.getWidth() / FRAME_COLS,
                wheelAnType.getHeight());
        TextureRegion[] wheelAnimFrames = new TextureRegion[FRAME_COLS];
        int index = 0;
        for (int i = 0; i < FRAME_COLS; i++) {
            wheelAnimFrames[index++] = tmpArr[0][i];
        }

        loadingWheelAnim = new Animation<>(0.05f, wheelAnimFrames);
        // The wheel sits left of nameTextPos, separated by one frame's width plus iconPadding.
        loadingWheelPos = new Vector2(nameTextPos.x - loadingWheelAnim.getKeyFrame(1).getRegionWidth() - iconPadding,
                yTrans + (baseHeight - 30) / 2f);

        if (GraphicInterface.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)
                || GraphicInterface.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            // Only in local and Bluetooth multiplayer is the wheel moved a further 60 * RATIO_1920
            // to the left.
            loadingWheelPos.x -= (60f * RATIO_1920);
        }
    }

    private void initPositions() {
        baseWidth = SCREEN_WIDTH_PX;
        baseHeight = (int) (80 * RATIO_1920);
        xTrans = 0;
        // Coordinates count upward from the bottom, so the strip's bottom edge is the screen
        // height minus its height. For example, with a RATIO_1920 of 1 and a height of 1080,
        // yTrans is 1080 - 80 = 1000.
        yTransBorder = yTrans = SCREEN_HEIGHT_PX - baseHeight;

        nameTextPos = new Vector2(HALF_SCREEN_WIDTH_PX - enemyTurnFontWidth, yTrans + (baseHeight - font2Height) * 0.5f);
        labelSoldierName.setBounds(xTrans + namePadding, yTrans, HALF_SCREEN_WIDTH_PX, baseHeight);
        labelSoldierName.setAlignment(Align.left);

        // This local copy hides the field of the same name and has the same value.
        float iconPadding = 10f * RATIO_1920;
        typeIconPos = new Vector2(xTrans + iconPadding, yTrans+(baseHeight-typeIconSize.y)*0.5f);

        labelAITurn.setBounds(0, yTrans, baseWidth, baseHeight);
        labelAITurn.setAlignment(Align.center);

        // The gap above and below each bar, which centres the bars vertically in the strip.
        float statsBarPaddingVertical = (baseHeight - barsHeight) * 0.5f;
        if (isShowExpBar) {
            // Centres three bars and two gaps. With a RATIO_1920 of 1, the row is 380*3 + 45*2 =
            // 1230 wide, so on a 1920 screen it starts at 960 - 615 = 345.
            float startPosX = HALF_SCREEN_WIDTH_PX - (barsWidth * 3 + (barsPadding * 2)) * 0.5f;
            expBar = new StatsBar(new Vector2(startPosX, yTrans + statsBarPaddingVertical), barsWidth, barsHeight, "exp", 0, 0);
            healthBar = new StatsBar(new Vector2(expBar.getPosX() + expBar.getWidth() + barsPadding, yTrans + statsBarPaddingVertical), barsWidth, barsHeight
                    , "health", 0, 0);
            stepsBar = new StatsBar(new Vector2(healthBar.getPosX() + healthBar.getWidth() + barsPadding, yTrans + statsBarPaddingVertical), barsWidth, barsHeight
                    , "steps", 0, 0);
        } else {
            float startPosX = HALF_SCREEN_WIDTH_PX - (barsWidth * 3 + (barsPadding * 2)) * 0.5f;
            // The exp bar is still created even though draw will not show it, because the setup
            // calls below use expBar without a null check.
            expBar = new StatsBar(new Vector2(startPosX, yTrans + statsBarPaddingVertical), barsWidth, barsHeight, "exp", 0, 0);
            // Without the exp bar, health and steps bars are centered as a pair
            float startPosX1 = HALF_SCREEN_WIDTH_PX - (barsWidth * 2 + barsPadding) * 0.5f;

            healthBar = new StatsBar(new Vector2(startPosX1, yTrans + statsBarPaddingVertical), barsWidth, barsHeight
                    , "health", 0, 0);
            stepsBar = new StatsBar(new Vector2(healthBar.getPosX() + healthBar.getWidth() + barsPadding, yTrans + statsBarPaddingVertical), barsWidth, barsHeight
                    , "steps", 0, 0);

        }
        healthBar.setValColor(Color.WHITE);
        stepsBar.setValColor(Color.WHITE);
        expBar.setValColor(Color.valueOf("#663200"));
        healthBar.setIconAvailable(true);
        stepsBar.setIconAvailable(true);
        // Steps show fractional values, while exp shows whole numbers and its limit.
        stepsBar.setIsShowInteger(false);
        expBar.setIconWithLevel(false);
        expBar.setCurrentLevel(0);
        healthBar.setValAlignLeft();
        stepsBar.setValAlignLeft();
        expBar.setValAlignLeft();
        expBar.setIsShowInteger(true);
        expBar.setIsShowLimit(true);

        // Must run after the bars and typeIconPos exist, because initSessionBoostItems reads both.
        if(GraphicInterface.screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            initSessionBoostItems();
        }
    }

    /**
     * Builds a fresh list of four empty slots in a row. The row starts paddingLeft to the right of
     * the army select menu, with paddingLeft between slots. Each slot's bottom edge sits
     * paddingLeft plus the slot's height below the strip. For example, with a menu width of 200, a
     * padding of 30 and slots 100 wide, the slots start at x = 230, 360, 490 and 620.
     */
    public void initSessionBoostItems() {
        sessionBoostItems = new ArrayList<>();

        SessionBoostItem sessionBoostItem1 = new SessionBoostItem(true);
        float itemWidth = sessionBoostItem1.getSize().x ;

        float startPosX = healthBar.getPosX();
        float iconWidth = typeIconPos.x ;
        float iconHeight = typeIconSize.x;

        startPosX = armySelectMenuWidth + paddingLeft;

        sessionBoostItem1.setLeftBottomPos(new Vector2(startPosX, yTrans-sessionBoostItem1.getSize().y-paddingLeft));

        SessionBoostItem sessionBoostItem2 = new SessionBoostItem(true);
        sessionBoostItem2.setLeftBottomPos(new Vector2(sessionBoostItem1.getLeftBottomPos().x + sessionBoostItem1.getSize().x + paddingLeft, yTrans-sessionBoostItem1.getSize().y-paddingLeft));

        SessionBoostItem sessionBoostItem3 = new SessionBoostItem(true);
        sessionBoostItem3.setLeftBottomPos(new Vector2(sessionBoostItem2.getLeftBottomPos().x + sessionBoostItem2.getSize().x + paddingLeft, yTrans-sessionBoostItem2.getSize().y-paddingLeft));

        SessionBoostItem sessionBoostItem4 = new SessionBoostItem(true);
        sessionBoostItem4.setLeftBottomPos(new Vector2(sessionBoostItem3.getLeftBottomPos().x + sessionBoostItem3.getSize().x + paddingLeft, yTrans-sessionBoostItem3.getSize().y-paddingLeft));

        sessionBoostItems.add(sessionBoostItem1);
        sessionBoostItems.add(sessionBoostItem2);
        sessionBoostItems.add(sessionBoostItem3);
        sessionBoostItems.add(sessionBoostItem4);
    }

    /**
     * Fills slots by index. Items beyond the number of slots are ignored, and a shorter list
     * leaves the later slots unchanged.
     */
    public void setSessionBoostItems(ArrayList<ShopItem> shopItems) {
        for (int i = 0; i < shopItems.size(); i++) {
            if (i < sessionBoostItems.size()) {
                sessionBoostItems.get(i).setShopItem(shopItems.get(i));
            }
        }
    }

    public int getBarsHeight() {
        return barsHeight;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    /**
     * Does nothing until the bars have been built and a soldier is selected. The health value
     * passes through GameConstants.getScaleDouble with 2 before the bar is updated.
     */
    public static void updateHealth() {
        if (healthBar != null) {
            if (selectedSoldier != null) {
                float stepsValue = (float) GameConstants.getScaleDouble(selectedSoldier.getHealth(), 2);
                healthBar.updateVal(stepsValue);
            }
        }
    }

    public static void updateSteps() {
        if (stepsBar != null) {
            if (selectedSoldier != null) {
                float stepsValue = selectedSoldier.getStepsLeft();
                // Logs the steps left and PlayerActionMenu's full path length before the bar is
                // updated.
                Gdx.app.log(TAG, "---------> updateSteps() stepsLeft = " + stepsValue + " | PlayerActionMenu.getFullPathLength() = " + PlayerActionMenu.getFullPathLength());
                stepsValue = (float) GameConstants.getScaleDouble(stepsValue, 2);
                stepsBar.updateVal(stepsValue);
            }
        }
    }

    /**
     * Adds expIn to the soldier's experience. When the sum reaches the maximum below level 6, the
     * surplus carries into the next level. For example, with 90 of 100 and a gain of 25, the sum
     * is 115, the level rises by one and experience becomes 15. Only one level is gained per call,
     * even if the carried surplus passes the new maximum. At level 6 or above, experience is
     * capped at that level's maximum from LevelAchive.
     */
    public static void updateExperience(int expIn) {
        if (isShowExpBar && expBar != null) {
            if (selectedSoldier != null) {
                int stepsValue = selectedSoldier.getExperience() + expIn;


                if (stepsValue >= selectedSoldier.getMaxExperience()) {
                    if (selectedSoldier.getGameLevel() < 6) {
                        int remainExp = stepsValue - selectedSoldier.getMaxExperience();
                        selectedSoldier.setGameLevel(selectedSoldier.getGameLevel() + 1);
                        selectedSoldier.setMaxExperience(LevelAchive.getInstance().getMaxExperience(selectedSoldier.getGameLevel()));
                        selectedSoldier.setExperience(remainExp);
                        // A level-up also replaces the soldier's constant steps and the maximum
                        // experience, and tells GraphicInterface the soldier's new level.
                        selectedSoldier.setNewConstantSteps(GameConstants.getSoldierLevelSteps(selectedSoldier.getGameLevel()));

                        GraphicInterface.updateLevel(selectedSoldier.getId(), selectedSoldier.getGameLevel());
                    } else {
                        selectedSoldier.setExperience(LevelAchive.getInstance().getMaxExperience(selectedSoldier.getGameLevel()));
                    }
                } else {
                    selectedSoldier.setExperience(stepsValue);
                }

                expBar.updateVal(selectedSoldier.getExperience());

                // The bar receives the level's maximum and level number so that it matches any
                // level-up made above.
                expBar.setMaxValue(selectedSoldier.getMaxExperience());
                expBar.setCurrentLevel(selectedSoldier.getGameLevel());
            }
        }
    }

    /**
     * Stores the soldier and loads its maximums and current values into the bars that exist; these
     * values pass through getScaleDouble with 1, while the update methods use 2. A null soldier
     * clears the selection but leaves the bars, name and icon as they were.
     */
    public static void setSoldierSelected(Soldier selectedSoldier) {
        TopHUD.selectedSoldier = selectedSoldier;
        if (selectedSoldier != null) {
            if (healthBar != null) {
                healthBar.setMaxValue(selectedSoldier.getMaxHealth());
                healthBar.setCurrentValue((float) GameConstants.getScaleDouble(selectedSoldier.getHealth(), 1));
            }
            if (stepsBar != null) {
                stepsBar.setMaxValue(selectedSoldier.getMaxSteps());
                stepsBar.setCurrentValue((float) GameConstants.getScaleDouble(selectedSoldier.getStepsLeft(), 1));
            }

            if (expBar != null) {
                expBar.setMaxValue(selectedSoldier.getMaxExperience());
                expBar.setCurrentValue((float) GameConstants.getScaleDouble(selectedSoldier.getExperience(), 1));
                expBar.setCurrentLevel(selectedSoldier.getGameLevel());
            }
            if (labelSoldierName != null) {
                labelSoldierName.setText(selectedSoldier.getName().toUpperCase());
            }

            // An unknown specialty type, or a missing specialty model, keeps the icon that was
            // shown before.
            if (selectedSoldier.getSpecialtyModel() != null) {
                switch (selectedSoldier.getSpecialtyModel().getType()) {
                    case "RECRUIT":
                        soldierTypeIcon = GameAssetManager.getGuiPixSprite("icon_cadet");
                        break;
                    case "RIFLEMAN":
                        soldierTypeIcon = GameAssetManager.getGuiPixSprite("icon_gunner");
                        break;
                    case "MGUNNER":
                        soldierTypeIcon = GameAssetManager.getGuiPixSprite("icon_m_gunner");
                        break;
                    default:
                }
            }
        }
    }

    /**
     * In local and Bluetooth multiplayer, the label changes to match which player's turn is
     * running. It shows "Player 2 turn in progress" while P1's turn is in process, and "Player 1
     * turn in progress" while P2's is. If neither turn is running, the label keeps its text.
     */
    public static void setIsEnemyTurn(boolean isEnemyTurn) {
        TopHUD.isEnemyTurn = isEnemyTurn;
        if (GraphicInterface.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)
                || GraphicInterface.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                labelAITurn.setText("Player 2 turn in progress");
            } else if (LevelScreenMultiplayer.getP2TurnInProcess()) {
                labelAITurn.setText("Player 1 turn in progress");
            }
        }
    }

    public static boolean getIsEnemyTurn() {
        return isEnemyTurn;
    }


    /**
     * Returns true at the first slot that reports a hit and marks the HUD as touched; the other
     * slots are not checked.
     */
    public boolean checkTouch(Vector2 pos) {
        for (SessionBoostItem item : sessionBoostItems) {
            if (item.checkTouch(pos)) {
                isTouched = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Each slot that reports itself touched passes its current shop item to the listener and then
     * resets its touch state. After that, the HUD's own touch flag is cleared.
     */
    public void endTouch() {
        for (SessionBoostItem item : sessionBoostItems) {
            if (item.isTouched()) {
                boostItemTouchListener.onBoostItemTouched(item.getShopItem());
                item.endTouch();
            }
        }
        isTouched = false;
    }

    /**
     * Empties every in-use slot whose shop item's name equals shopItemId and marks it as no longer
     * in use. Slots with no item are skipped.
     */
    public void cleanBoostItemInUse(String shopItemId) {
        for (SessionBoostItem item : sessionBoostItems) {
            if (item.isInUse() && item.getShopItem() != null && item.getShopItem().getName().equals(shopItemId)) {
                item.setShopItem(null);
                item.setInUse(false);
            }
        }
    }

    public boolean isTouched() {
        return isTouched;
    }

    /**
     * Moves every boost slot sideways by maxWidthChange and keeps each slot's y.
     */
    public void addTopBoostsXPos(float maxWidthChange) {
        for (SessionBoostItem item : sessionBoostItems) {
            item.setLeftBottomPos(new Vector2(item.getLeftBottomPos().x + maxWidthChange, item.getLeftBottomPos().y));
        }
    }
}
