/*
 * Holds the game's shared settings and lookups as static members: debug and feature flags, network
 * message codes, colors, screen sizes and pixel-meter conversion, plus helpers that map soldier
 * types, shop items and levels to asset names, texts and numbers. Most fields are mutable public
 * statics that other code reads and writes directly, so they act as process-wide shared state.
 * Class loading reads Gdx.graphics, so libGDX graphics must exist first. initSoldierNames must run
 * before the name-list getters return anything but null. The rest is stateless vector, rotation,
 * segment-intersection and number-truncation math.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameConstants {

    public static final String MGUNNER_ICON = "icon_m_gunner";
    public static final String RIFLEMAN_ICON = "icon_gunner";
    public static final String SNIPER_ICON = "icon_sniper";
    public static final String RECRUIT_ICON = "icon_cadet";
    public static final String MGUNNER = "MGUNNER";
    public static final String RIFLEMAN = "RIFLEMAN";
    public static final String SNIPER = "SNIPER";
    public static final String RECRUIT = "RECRUIT";
    public static final String TUTORIAL_MAIN_MENU = "main_menu";
    public static final String TUTORIAL_MAP_SELECT = "map_select";
    public static final String TUTORIAL_ARMY_SELECT = "army_select";
    public static final String TUTORIAL_LEVEL = "level";
    /**
     * Filled in by getDeviceId the first time it builds the token generator, and passed to it as
     * the alphabet the 16-character id is drawn from.
     */
    static String symbols;

    public static boolean IS_MOBILE_PLATFORM = false;
    public static String webVersionUrl = "https://studio.example/en/WarSteps/";
    public static String fbPageUrl = "https://facebook.example/groups/game";
    public static String vkPageUrl = "https://vk.example/game";
    public static String tgPageUrl = "https://t.example/game";

    /**
     * Two days expressed in milliseconds through TimeUnit, so the interval reads as a day count
     * rather than a raw millisecond literal.
     */
    public static long SHOW_PUSH_REQUEST_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(2);

    public static boolean DEBUG_MODE = false;
    public static boolean RAYCAST_SHOW_SMALL = false;
    public static boolean RAYCAST_SHOW_BIG = false;
    public static boolean SQUAREPOINTS_SHOW = false;
    public static boolean OUTERPOINTS_SHOW = false;
    public static boolean SKIP_PLAYER_TURN = false;
    public static boolean VISIBILITY_RAYCASTS_SHOW = false;
    public static boolean STATE_INFO_SHOW = true;
    public static boolean GRID_SHOW = false;
    public static boolean ENEMY_VISIBLE = false;

    // set to false to disable game progress locking
    public static boolean LEVELS_LOCKED = true;
    // set false to disable game timer
    public static boolean GAME_TIMER_ON = true;
    public static boolean VIBRATION_ON = true;
    public static final boolean isMultipleWebSessionsMode = true;

    /**
     * Pixels are multiplied by this factor to get meters, so 0.01 means 100 pixels per meter;
     * every conversion below reads the current value, so changing it at run time changes all later
     * results.
     */
    public static float PIXELS_IN_METER = 0.01f;
    static Color backgroundColor = Color.valueOf("#44480c");

    static Color gTopColor = Color.valueOf("#70a23d");
    static Color gBottomColor = Color.valueOf("#99cc66");


    public static final String BT_TAG = "BluetoothSession: ";
    public static final String WEB_TAG = "WebSession: ";
    /**
     * Message type codes, numbered 1 to 10 with no repeats, so each value can identify one message
     * kind on its own.
     */
    public static final int BT_MSG_SESSION_MODEL = 1;
    public static final int BT_MSG_CLIENT_READY = 2;
    public static final int BT_MSG_ACTION = 3;
    public static final int BT_MSG_ACTION_END = 4;
    public static final int BT_MSG_CLIENT_CONNECTED = 5;
    public static final int BT_MSG_SESSION_START = 6;
    public static final int BT_MSG_SOLDIERS_POSITIONS = 7;
    public static final int BT_MSG_SOLDIER_VISIBLE = 8;
    public static final int BT_MSG_CLIENT_DISCONNECTED = 9;
    public static final int BT_MSG_GAME_END = 10;
    public static final String BT_MSG_END_SYMBOL = "$";

    public static final String FCM_PUSH_TYPE = "fcm";
    public static final String HMS_PUSH_TYPE = "hcm";
    public static String PUSH_TYPE = FCM_PUSH_TYPE;
    public static final String SERVER_ADDRESS = "studio.example";
    public static final int SERVER_PORT = 7777;
    public static final int SOCKET_PORT = 7778;
    public static Color getBackgroundColor() {
        return backgroundColor;
    }

    public static Color getgTopColor() {
        return gTopColor;
    }

    public static Color getgBottomColor() {
        return gBottomColor;
    }

    public static final String TERMS_OF_USE_EN = "https://studio.example/en/termsofuse.html";
    public static final String TERMS_OF_USE_RU = "https://studio.example/ru/termsofuse.html";
    public static final String PRIVACY_POLICY_EN = "https://studio.example/en/privacypolicy.html";
    public static final String PRIVACY_POLICY_RU = "https://studio.example/ru/privacypolicy.html";
    public static float DEFAULT_MOVE_SPEED = 8f;
    public static float DEFAULT_ROTATION_SPEED = 2f;
    public static int MAX_SOLDIER_LEVEL = 6;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; the order here, from recruit to sniper, is the order callers
     * iterate in.
     */
    public static final List<String> PROFESSIONS_LIST = Arrays.asList(new String[]{GameConstants.RECRUIT, GameConstants.RIFLEMAN, GameConstants.MGUNNER, GameConstants.SNIPER});

    public static boolean IS_LEVEL_STARTED = false;
    public static String LANG = "en";

    /**
     * Function for get translated skin title in case of real names
     */
    public static String getSkinTitle(String skinName) {
        // A switch on a String throws NullPointerException for a null skinName; any unmatched name
        // falls through to the recruit title after the switch.
        switch (skinName) {
            case GameConstants.RECRUIT:
                return MainGameActivity.getString("recruit");

            case GameConstants.RIFLEMAN:
                return MainGameActivity.getString("rifleman");

            case GameConstants.MGUNNER:
                return MainGameActivity.getString("machineGunner");

            case GameConstants.SNIPER:
                return MainGameActivity.getString("sniper");
        }
        return MainGameActivity.getString("recruit");
    }

    public enum SoldierTeam {
        PLAYER, AI
    }

    /**
     * Функция для получения уровня, на котором откроется конкретный скин
     *
     * @param skinName - String, название профессии
     * @return - int, уровень
     */
    public static int getLevelToUnlockSkin(String skinName) {
        // Rifleman unlocks at 3 and machine gunner at 4; sniper, recruit and any other name all
        // give 1. A null skinName throws on equals.
        if (skinName.equals(RIFLEMAN)) {
            return 3;
        } else if (skinName.equals(MGUNNER)) {
            return 4;
        } else if (skinName.equals(SNIPER)) {
            return 1;
        }
        return 1;
    }

    public static enum PlayScreenType {
        CAREER, ONE_DEVICE_MULTIPLAYER, BLUETOOTH_MULTIPLAYER, WEB_SOCKET_MULTIPLAYER;
    }

    public enum GameState {
        PAUSE, RUN
    }

    /**
     * Функция конвертации пикселей в метры
     */
    public static float convertPixelsToMeters(float xPx) {
        // Example: 250 pixels times 0.01 gives 2.5 meters.
        return xPx * PIXELS_IN_METER;
    }

    public static Vector2 pixelsToMeters(Vector2 src) {
        // Returns a new vector and leaves src untouched, so callers may pass a vector they still
        // use.
        return new Vector2(src.x * PIXELS_IN_METER, src.y * PIXELS_IN_METER);
    }

    public static Vector2 metersToPixels(Vector2 src) {
        return new Vector2(src.x / PIXELS_IN_METER, src.y / PIXELS_IN_METER);
    }

    public static float convertMetersToPixels(float xM) {
        // Inverse of convertPixelsToMeters: 2.5 meters divided by 0.01 gives 250 pixels.
        return xM / PIXELS_IN_METER;
    }

    /**
     * Read once when the class is initialized; nothing here updates these values later, for
     * example after a window resize.
     */
    public static int SCREEN_WIDTH_PX = Gdx.graphics.getWidth();
    public static int SCREEN_HEIGHT_PX = Gdx.graphics.getHeight();

    /**
     * Integer division, so an odd width such as 1081 gives 540.
     */
    public static int HALF_SCREEN_WIDTH_PX = SCREEN_WIDTH_PX / 2;
    public static int HALF_SCREEN_HEIGHT_PX = SCREEN_HEIGHT_PX / 2;

    public static int VIEWPORT_WIDTH = 20;
    public static int VIEWPORT_HEIGHT = 20;

    public static int gRows = 40;
    public static int gColumns = 40;

    /**
     * Same screen size in meters, taken from the conversion factor as it stands at class
     * initialization: a 1920-pixel width gives 19.2.
     */
    public static float SCREEN_WIDTH = convertPixelsToMeters(Gdx.graphics.getWidth());
    public static float SCREEN_HEIGHT = convertPixelsToMeters(Gdx.graphics.getHeight());

    public static float HALF_SCREEN_WIDTH = SCREEN_WIDTH / 2;
    public static float HALF_SCREEN_HEIGHT = SCREEN_HEIGHT / 2;

    public static float SOLDIER_RADIUS = 1.2f;

    public static String BOX2D_TYPE_SQUARE = "Square";
    public static String BOX2D_TYPE_CIRCLE = "Circle";

    public static String LAYER_BOTTOM = "bottom";
    public static String LAYER_MIDDLE = "middle";
    public static String LAYER_TOP = "top";

    public static Color mpDarkBrownColor = Color.valueOf("#392c00");
    public static Color mpLightBrownColor = Color.valueOf("#584700");
    public static Color mpYellowTitleColor = Color.valueOf("#eff170");
    public static Color mpGreenMoneyColor = Color.valueOf("#02ff19");
    public static Color mpRedMoneyColor = Color.valueOf("#ff7474");
    public static Color damageColor = Color.valueOf("#d00000");

    public static float RATIO_1280 = 1f;
    public static float RATIO_1920 = 1f;
    public static float RATIO_1920_2 = 1f;

    /**
     * Caches the device id so every getDeviceId call within one process returns the same string;
     * it is not stored anywhere else by this class.
     */
    static String randomStringToken = null;

    public static int GAME_SPEED = 1;
    public static boolean IS_SOUND_ON = true;
    public static boolean IS_MUSIC_ON = true;
    public static String PLAYER_TEAM = "Blue";

    public static String AUTH_TOKEN = null;
    public static String USER_NAME = "";
    public static String ANDROID_DEVICE_ID = null;

    public static GameState GAME_STATE = GameState.RUN;

    public static long VIBRATE_INJURE = 100;
    public static long VIBRATE_KILL = 500;
    public static long VIBRATE_YOUR_TURN = 1000;

    // Сгенерировать уникальный id устройства
    public static String getDeviceId() {
        // The generator is created lazily on first use with a SecureRandom source and a
        // 16-character length, then reused for any later token.
        if (tokenGenerator == null) {
            symbols = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
            tokenGenerator =
                    new RandomString(16, new SecureRandom(), symbols);
        }

        // Only the first call generates an id; later calls return the cached one, so the id
        // changes only when the process restarts.
        if (randomStringToken == null)
            randomStringToken = tokenGenerator.nextString();

        return randomStringToken;
    }

    /**
     * Shared generator behind getDeviceId; null until that method first runs.
     */
    static RandomString tokenGenerator;


    static public MySprite getBoostSprite(String boostName, String team) {
        // The checks run in order and the first match wins. Money uses contains, so any item name
        // that includes the money name gets the money icon; names that match nothing get the
        // yellow boost icon.
        if (boostName.equals(ShopItem.ItemName.BOOST_AID.name()))
            return GameAssetManager.getGuiPixSprite("boost_ic_aid");
        else if (boostName.equals(ShopItem.ItemName.BOOST_HEALTH.name()))
            return GameAssetManager.getGuiPixSprite("boost_ic_red");
        else if (boostName.equals(ShopItem.ItemName.BOOST_WALKS.name()))
            return GameAssetManager.getGuiPixSprite("boost_ic_green");
        else if (boostName.equals(ShopItem.ItemName.BOOST_AIM.name()))
            return GameAssetManager.getGuiPixSprite("boost_ic_blue");
        else if (boostName.contains(ShopItem.ItemName.MONEY_MP.name()))
            return GameAssetManager.getGuiPixSprite("money_ic");
        else if (boostName.equals(ShopItem.ItemName.SKIN_RECRUIT.name()))
            return (team.equalsIgnoreCase("blue")) ?
                    GameAssetManager.getGuiPixSprite("skin_item_recruit_small_b") :
                    GameAssetManager.getGuiPixSprite("skin_item_recruit_small");
        else if (boostName.equals(ShopItem.ItemName.SKIN_RIFLEMAN.name()))
            return (team.equalsIgnoreCase("blue")) ?
                    GameAssetManager.getGuiPixSprite("skin_item_rifleman_small_b") :
                    GameAssetManager.getGuiPixSprite("skin_item_rifleman_small");
        else if (boostName.equals(ShopItem.ItemName.SKIN_MGUNNER.name()))
            return (team.equalsIgnoreCase("blue")) ?
                    GameAssetManager.getGuiPixSprite("skin_item_mgunner_small_b") :
                    GameAssetManager.getGuiPixSprite("skin_item_mgunner_small");
        else if (boostName.equals(ShopItem.ItemName.SKIN_SNIPER.name()))
            return (team.equalsIgnoreCase("blue")) ?
                    GameAssetManager.getGuiPixSprite("skin_item_sniper_small_b") :
                    GameAssetManager.getGuiPixSprite("skin_item_sniper_small");
        else
            return GameAssetManager.getGuiPixSprite("boost_ic_yellow");
    }

    static public String getSoldierRoundIconName(SpecialtyModel specialtyModel, String playerTeam) {
        // Logs the type and team on every call before choosing a name.
        Gdx.app.log("GameConstants", "----------> getSoldierRoundIconName() specialityModel.type = "
                + (specialtyModel != null ? specialtyModel.getType() : null) + " | playerTeam = " + playerTeam);
        // A null model yields the team-colored recruit HUD icon, while a non-null model with an
        // unknown type yields the green one whatever the team.
        if (specialtyModel != null) {
            switch (specialtyModel.getType()) {
                case MGUNNER:
                    return (playerTeam.equalsIgnoreCase("blue")) ? "blue_mgunner_menu" : "green_mgunner_menu";
                case RECRUIT:
                    return (playerTeam.equalsIgnoreCase("blue")) ? "GI_HUD_left_blue" : "GI_HUD_left_green";
                case RIFLEMAN:
                    return (playerTeam.equalsIgnoreCase("blue")) ? "blue_rifleman_menu" : "green_rifleman_menu";
                case GameConstants.SNIPER:
                    return (playerTeam.equalsIgnoreCase("blue")) ? "blue_sniper_menu" : "green_sniper_menu";
                default:
                    return "GI_HUD_left_green";
            }
        }
        return (playerTeam.equalsIgnoreCase("blue")) ? "GI_HUD_left_blue" : "GI_HUD_left_green";
    }

    /**
     * Same mapping as getSoldierRoundIconName with "_selected" appended, and the same null and
     * unknown-type fallbacks; the team comparison also ignores case.
     */
    static public String getSoldierRoundIconSelected(SpecialtyModel specialtyModel, String playerTeam) {
        if (specialtyModel != null) {
            switch (specialtyModel.getType()) {
                case MGUNNER:
                    return (playerTeam.equalsIgnoreCase("Blue")) ? "blue_mgunner_menu_selected" : "green_mgunner_menu_selected";
                case RECRUIT:
                    return (playerTeam.equalsIgnoreCase("Blue")) ? "GI_HUD_left_blue_selected" : "GI_HUD_left_green_selected";
                case RIFLEMAN:
                    return (playerTeam.equalsIgnoreCase("Blue")) ? "blue_rifleman_menu_selected" : "green_rifleman_menu_selected";
                case GameConstants.SNIPER:
                    return (playerTeam.equalsIgnoreCase("Blue")) ? "blue_sniper_menu_selected" : "green_sniper_menu_selected";
                default:
                    return "GI_HUD_left_green_selected";
            }
        }
        return (playerTeam.equalsIgnoreCase("Blue")) ? "GI_HUD_left_blue_selected" : "GI_HUD_left_green_selected";
    }

    static public String getSpriteName(String soldierType) {
        // Unknown types fall back to the recruit sprite name, the same string the RECRUIT case
        // returns.
        switch (soldierType) {
            case MGUNNER:
                return "mgunner";
            case RECRUIT:
                return "recruite";
            case RIFLEMAN:
                return "rifleman";
            case SNIPER:
                return "sniper";
            default:
                return "recruite";
        }
    }

    /**
     * Always returns exactly two entries, title then description. Names with no branch, such as
     * the recruit skin, give two empty strings.
     */
    static public ArrayList<String> initBoostNames(ShopItem shopItem) {
        String title = "";
        String description = "";
        if (shopItem.getName().equals(ShopItem.ItemName.BOOST_AID.name())) {
            title = MainGameActivity.getString("fistAidKid");
            // Example: an aid kit whose increasing value is 20 gets "+ 20 " followed by the
            // localized health text.
            description = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toHealth");
        } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_HEALTH.name())) {
            title = MainGameActivity.getString("health");
            description = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toHealth");
        } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_WALKS.name())) {
            title = MainGameActivity.getString("walks");
            description = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toWalks");
        } else if (shopItem.getName().equals(ShopItem.ItemName.BOOST_AIM.name())) {
            title = MainGameActivity.getString("aiming");
            description = "+ " + shopItem.getIncreasingValue() + " " + MainGameActivity.getString("toAiming");
        } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            title = MainGameActivity.getString("skin") + " 'Rifleman'";
            description = "";
        } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
            title = MainGameActivity.getString("skin") + " 'M. Gunner'";
            description = "";
        } else if (shopItem.getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            title = MainGameActivity.getString("skin") + " 'Sniper'";
            description = "";
        } else if (shopItem.getName().contains(ShopItem.ItemName.MONEY_MP.name())) {
            title = MainGameActivity.getString("money");
            // Money descriptions carry only the amount, with no localized suffix.
            description = "+ " + shopItem.getIncreasingValue();
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(title);
        list.add(description);
        return list;
    }


    public static float formatFloat(double value, int decimalCount) {
        // Converts through a plain decimal string and truncates it, so no rounding happens: with
        // decimalCount 3, 1.23456 becomes "1.23" and then 1.23f.
        return Float.parseFloat(my_format(plainString(value).replace(",", "."), decimalCount));
    }

    private static String plainString(double value) {
        // NaN and infinities are passed through as their String.valueOf text, which
        // Float.parseFloat and Double.parseDouble both accept back.
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        // toPlainString avoids exponent notation, so 1.0E-5 becomes "0.00001" and the digit
        // counting in my_format sees real decimals.
        return BigDecimal.valueOf(value).toPlainString();
    }

    public static double getScaleDouble(double value, int decimalCount) {
        return Double.parseDouble(getScaleString(value, decimalCount));
    }

    public static String getScaleString(double value, int decimalCount) {
        // Any comma is turned into a dot before truncation so the result is parseable by
        // Double.parseDouble.
        return my_format(plainString(value).replace(",", "."), decimalCount);
    }

    /**
     * Copies characters until cnt characters have been counted from the separator on, so cnt - 1
     * decimals are kept. Trace for "3.14159" with cnt 2: "3" and "." are copied, the counter
     * reaches 1 at "1" which is copied, reaches 2 at "4" and returns "3.1". With cnt 1 the result
     * "3." loses its trailing dot and becomes "3".
     */
    static public String my_format(String str, int cnt) {
        StringBuilder result = new StringBuilder();
        boolean f = false;
        int k = 0;
        for (int i = 0; i < str.length(); i++) {
            if (f) k++;
            if (k == cnt) {
                if (result.charAt(result.length() - 1) == '.') result.setLength(result.length() - 1);
                return result.toString();
            }
            result.append(str.charAt(i));
            // Either a dot or a comma starts the count; a string with neither is returned whole.
            if (str.charAt(i) == '.' || str.charAt(i) == ',') f = true;
        }
        return result.toString();
    }

    /**
     * Повернуть заданный вектор на заданный угол
     */
    public static Vector2 RotateVector2(Vector2 v, float angle) {
        Vector2 result = new Vector2();
        // Standard rotation matrix with the angle converted from degrees to radians; a positive
        // angle turns counterclockwise, so (1, 0) rotated by 90 gives about (0, 1).
        result.x = (float) (v.x * Math.cos(angle * 0.017453292f) - v.y * Math.sin(angle * 0.017453292f));
        result.y = (float) (v.x * Math.sin(angle * 0.017453292f) + v.y * Math.cos(angle * 0.017453292f));
        return result;
    }

    /**
     * Повернуть заданную точку v вокруг точки startPoint на заданный угол
     */
    public static Vector2 RotateV2AroundPoint(Vector2 v, float angle, Vector2 startPoint) {
        Vector2 result = new Vector2();
        // Shifts the point so startPoint becomes the origin, rotates, then shifts back. Example:
        // (2, 1) around (1, 1) by 90 degrees becomes offset (1, 0), rotates to about (0, 1), and
        // ends near (1, 2).
        result.set(v.x - startPoint.x, v.y - startPoint.y);
        result = RotateVector2(result, angle);
        result.set(result.x + startPoint.x, result.y + startPoint.y);
        return result;
    }

    /**
     * Функция определения длины вектора
     */
    public static float vectorLength(Vector2 a) {
        // A null vector counts as length 0 instead of throwing.
        if (a != null)
            return (float) Math.sqrt(Math.pow(a.x, 2) + Math.pow(a.y, 2));
        return 0;
    }

    /**
     * Функция определения длины вектора
     * если точки не указаны, то функция
     * возвращается нулевое значение
     */
    public static float vectorLength2(Vector2 a, Vector2 b) {
        if (a != null && b != null)
            return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
        return 0;
    }

    /**
     * Функция для вычисления скалярного произведения векторов
     */
    public static float scalarMulti(Vector2 a, Vector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * Функция для определения угла между векторами
     */
    public static float angleBetweenVectors(Vector2 ab, Vector2 bc) {

        // Cosine from dot product over the product of lengths, then acos converted to degrees, so
        // the result lies in 0 to 180. Example: (1, 0) and (0, 1) give dot 0, acos 0 is pi/2, so
        // 90.
        float angle = (float) (Math.acos(scalarMulti(ab, bc) / (vectorLength(ab) * vectorLength(bc))) * 57.2957763671875);

        // A zero-length vector makes 0/0 and rounding can push the cosine just past 1; both make
        // acos return NaN, which is reported as 0.
        if (Float.isNaN(angle))
            angle = 0;
        return angle;
    }

    /**
     * Функция вычисления векторного произведения
     */
    public static float vectorMulti(Vector2 a, Vector2 b, Vector2 c) {
        // Cross product of b - a and c - a: positive when a, b, c turn counterclockwise, negative
        // when clockwise, zero when collinear.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    public static Vector2 normalizeVector(Vector2 v) {
        // The result has length 1 only for a non-zero vector; it is a new vector and v is not
        // changed.
        float len = vectorLength(v);
        return new Vector2(v.x / len, v.y / len);
    }

    /**
     * Найти вектор направления персонажа по заначению угла
     *
     * @param angle - угол поворота персонажа
     * @return - Вектор head - вектор направления
     */
    public static Vector2 getDirectionFromAngle(float angle) {
        Vector2 head = new Vector2();

        // Angle 0 points along +y, and positive angles turn toward -x: 90 gives about (-1, 0), 180
        // about (0, -1).
        head.x = -1 * (float) Math.sin(angle * 0.017453292f);
        head.y = (float) Math.cos(angle * 0.017453292f);
        return head;
    }

    static boolean onSegment(Vector2 p, Vector2 q, Vector2 r) {
        // Checks only the bounding box of p and r, so it means "q lies on segment pr" only when
        // the caller already knows the three points are collinear.
        return q.x <= Math.max(p.x, r.x) && q.x >= Math.min(p.x, r.x) &&
                q.y <= Math.max(p.y, r.y) && q.y >= Math.min(p.y, r.y);
    }

    static int orientation(Vector2 p, Vector2 q, Vector2 r) {
        // Same cross-product sign test as vectorMulti with the sign flipped: 0 for collinear, 1
        // for clockwise and 2 for counterclockwise. Example: (0,0), (1,0), (1,1) gives -1, so 2.
        // Collinearity needs an exact zero in float.
        float val = (q.y - p.y) * (r.x - q.x) -
                (q.x - p.x) * (r.y - q.y);

        if (val == 0) return 0;

        return (val > 0) ? 1 : 2;
    }

    static boolean doIntersect(Vector2 p1, Vector2 q1, Vector2 p2, Vector2 q2) {
        // Находим четыре ориентации, необходимые для
        // общего и специального случаев
        int o1 = orientation(p1, q1, p2);
        // Segments cross when each one's endpoints lie on opposite sides of the other, which is
        // what differing orientation pairs mean.
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        // Общий случай
        if (o1 != o2 && o3 != o4)
            return true;

        // Особые случаи
        // p1, q1 и p2 лежат на одной прямой и p2 лежит на отрезке p1q1
        if (o1 == 0 && onSegment(p1, p2, q1)) return true;

        // p1, q1 и q2 лежат на одной прямой и q2 лежит на отрезке p1q1
        if (o2 == 0 && onSegment(p1, q2, q1)) return true;

        // p2, q2 и p1 лежат на одной прямой и p1 лежит на отрезке p2q2
        if (o3 == 0 && onSegment(p2, p1, q2)) return true;

        // p2, q2 и q1 лежат на одной прямой и q1 лежит на отрезке p2q2
        if (o4 == 0 && onSegment(p2, q1, q2)) return true;

        return false; // Не пересекаются
    }

    public static Vector2 findIntersection(Vector2 p1, Vector2 q1, Vector2 p2, Vector2 q2) {
        // Touching at an endpoint or overlapping collinearly also counts as intersecting here, so
        // those cases reach the code below.
        if (doIntersect(p1, q1, p2, q2)) {

            // Line p1q1 represented as a1x + b1y = c1
            float a1 = q1.y - p1.y;
            float b1 = p1.x - q1.x;
            float c1 = a1 * p1.x + b1 * p1.y;

            // Line p2q2 represented as a2x + b2y = c2
            float a2 = q2.y - p2.y;
            float b2 = p2.x - q2.x;
            float c2 = a2 * p2.x + b2 * p2.y;

            // Example: segments (0,0)-(2,2) and (0,2)-(2,0) give a1 2, b1 -2, c1 0, a2 -2, b2 -2,
            // c2 -4, determinant -8, so x and y are both 8/-8... that is (-8)/(-8), giving the
            // point (1, 1).
            float determinant = a1 * b2 - a2 * b1;

            // A zero determinant means the lines are parallel; since doIntersect already passed,
            // the segments are collinear and overlap, so an endpoint inside p1q1 is returned, with
            // p1 as the last choice.
            if (determinant == 0) {
                if (onSegment(p1, p2, q1)) return new Vector2(p2);
                if (onSegment(p1, q2, q1)) return new Vector2(q2);
                return new Vector2(p1);
            }

            float x = (b2 * c1 - b1 * c2) / determinant;
            float y = (a1 * c2 - a2 * c1) / determinant;
            return new Vector2(x, y);
        }

        // Returned whenever the segments do not meet, so callers must check for null.
        return null;
    }

    static public ArrayList<String> soldierNamesRus;
    static public ArrayList<String> soldierNamesEng;

    public static void initSoldierNames() {
        // Requires both name files to be already loaded in GameAssetManager before this runs.
        String namesRusText = GameAssetManager.getInstance().get("names/names_rus.txt", Text.class).getString();
        // Re-encodes the Russian text with the platform default charset and decodes those bytes as
        // UTF-8.
        namesRusText = new String(namesRusText.getBytes(), StandardCharsets.UTF_8);
        String namesEngText = GameAssetManager.getInstance().get("names/names_eng.txt", Text.class).getString();
        Gdx.app.log("GameConstants", "---------> initSoldierNames() namesRusText = " + namesRusText + " | namesEngText = " + namesEngText);
        // Each line of the file becomes one name; the lists are new and mutable, and replace
        // whatever a previous call stored.
        soldierNamesRus = new ArrayList<>(Arrays.asList(namesRusText.split("\n")));
        soldierNamesEng = new ArrayList<>(Arrays.asList(namesEngText.split("\n")));

        // get(0) throws if a list is empty, but split always returns at least one element, so this
        // holds even for an empty file.
        Gdx.app.log("GameConstants ", "----------> soldierNamesRus.get(0) = " + soldierNamesRus.get(0));
        Gdx.app.log("GameConstants ", "----------> soldierNamesEng.get(0) = " + soldierNamesEng.get(0));
    }

    public static int getRandomOneOrTwo() {
        Random r = new Random();
        // nextInt(2) yields 0 or 1, so the result is 1 or 2 with equal chance; a new Random is
        // made on each call.
        return r.nextInt(2) + 1;
    }

    public static ArrayList<String> getNamesListRus() {
        return soldierNamesRus;
    }

    public static ArrayList<String> getNamesListEng() {
        return soldierNamesEng;
    }

    public static ArrayList<String> getNamesListRandom() {
        // Picks the Russian or English list with equal chance; both are null until
        // initSoldierNames has run.
        return (getRandomOneOrTwo() == 1) ? getNamesListRus() : getNamesListEng();
    }

    /**
     * Расчитать требуемое для уровня количество опыта,
     * требуемое количество опыта(шагов) на каждом следующем уровне растет
     *
     * @param currentLevel    - текущий уровень бойца
     */
    public static int getSoldierLevelSteps(int currentLevel) {
        // Six entries, one per level from 1 to 6, matching MAX_SOLDIER_LEVEL; level 1 needs 23
        // steps and level 6 needs 60.
        ArrayList<Integer> soldierSteps = new ArrayList<>();
        soldierSteps.add(23);
        soldierSteps.add(28);
        soldierSteps.add(35);
        soldierSteps.add(45);
        soldierSteps.add(52);
        soldierSteps.add(60);

        Gdx.app.log("GameConstants", "getSoldierLevelSteps soldierLevel = " + currentLevel + " | soldierSteps = " + soldierSteps.get(currentLevel - 1));
        // currentLevel is used as a 1-based index, so a value outside 1 to 6 throws
        // IndexOutOfBoundsException, and the log line above throws first.
        return soldierSteps.get(currentLevel - 1);
    }

    /**
     * Прибавка к точности на каждом уровне
     */
    public static int getSoldierLevelAccuracy(int stepsCount) {
        ArrayList<Integer> soldierAccuracy = new ArrayList<>();
        soldierAccuracy.add(0);
        soldierAccuracy.add(2);
        soldierAccuracy.add(3);
        soldierAccuracy.add(4);
        soldierAccuracy.add(6);
        soldierAccuracy.add(8);

        // Example: stepsCount 3 gives index 2 and a bonus of 3. Values of 1 or below, or above 6,
        // return 0 rather than throwing.
        int index = stepsCount - 1;
        if (index > 0 && index < soldierAccuracy.size())
            return soldierAccuracy.get(index);

        return 0;
    }

    public static String getLevelNameUnlocked(String currentLevelName) {

        // Each key maps to the level it unlocks, forming one chain from Mareika to renkvill; the
        // map is rebuilt on every call.
        HashMap<String, String> levelsMap = new HashMap<>();
        levelsMap.put("Mareika", "Taloye");
        levelsMap.put("Taloye", "Tuska");
        levelsMap.put("Tuska", "Plate");
        levelsMap.put("Plate", "Vostochnaya");
        levelsMap.put("Vostochnaya", "Desert");
        levelsMap.put("Desert", "residentialArea");
        levelsMap.put("residentialArea", "forestArea");
        levelsMap.put("forestArea", "suburb");
        levelsMap.put("suburb", "renkvill");

        // Keys are case-sensitive; an unknown name, or renkvill at the end of the chain, returns
        // an empty string.
        if (levelsMap.get(currentLevelName) != null)
            return levelsMap.get(currentLevelName);
        else
            return "";
    }
}
