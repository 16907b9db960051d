/*
 * Keeps one shared registry of game screens keyed by screen name. It opens and disposes those
 * screens on the managed game's screen stack, passes Bluetooth and web-socket multiplayer events
 * to the screen that handles them, and builds the JSON strings those links send. The load methods
 * build a screen through ScreenEnum and store it under its name. showScreen then reuses the stored
 * instance or builds a fresh one, pushes it with the blending transition, and disposes the
 * previous screen unless its class is on a keep list. Event methods reach a screen either through
 * its stored entry or by testing the current screen's simple class name, and initialize must run
 * before any method that touches the game.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionShortModel;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.ArmySelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothMainScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.InviteFriendsScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionAwaitScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionCreateScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionPreconnectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.WebSessionSelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.WebSessionSelectScreenExtended;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralCode;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.api.models.user.Stats;

import de.eskalon.commons.core.ManagedGame;
import de.eskalon.commons.screen.ManagedScreen;
import de.eskalon.commons.screen.transition.BatchTransition;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ScreenManager {
    /**
     * Holds the text that Class.toString gives, so log lines under this tag start with the word
     * class followed by the fully qualified name.
     */
    private static final String TAG = ScreenManager.class.toString();

    // Singleton: unique instance
    private static ScreenManager instance;
    /**
     * Set by initialize. Every method that reads the current screen, pushes a screen or disposes
     * the current one goes through it, so those calls fail on a null reference before initialize
     * has run.
     */
    private ManagedGame game;

    /**
     * Cached screens keyed by the name of their ScreenEnum constant. The load methods write
     * literal keys, and each must equal what toString returns for the matching constant, because
     * showScreen, getIsLoaded, updateScreen and disposeScreen look entries up with
     * screenEnum.toString().
     */
    Map<String, ManagedScreen> screensMap = new HashMap<>();
    /**
     * Handed to every pushScreen call in showScreen; it stays null until setBatchTransition is
     * called.
     */
    BatchTransition blendingTransition;


    /**
     * Only stored by setDeviceDiscoverable and read back by getIsDeviceDiscoverable; no other
     * method here acts on it.
     */
    boolean isDeviceDiscoverable = false;
    /**
     * Shared serializer for the web PackageType messages and their nested payloads. The Bluetooth
     * builders declare their own local Json with default settings instead, so this configuration
     * does not reach them.
     */
    Json json;

    /**
     * Private so that only getInstance creates the object; the Json set up here is then shared by
     * every web message built later.
     */
    private ScreenManager() {
        this.json = new Json();
        // A null type name means no class tag field is written beside an object's own fields.
        json.setTypeName(null);
        // With prototypes off, fields that equal their default values are still written rather
        // than left out.
        json.setUsePrototypes(false);

        StringWriter stringWriter = new StringWriter();
        JsonWriter outputWriter = new JsonWriter(stringWriter);
        // The json output type quotes every key and string value, instead of the lighter minimal
        // form.
        json.setOutputType(JsonWriter.OutputType.json);
        json.setWriter(outputWriter);
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static ScreenManager getInstance() {
        if (ScreenManager.instance == null) {
            ScreenManager.instance = new ScreenManager();
        }
        return ScreenManager.instance;
    }

    /**
     * Empties the cache and disposes each cached screen except the one currently shown. It then
     * disposes the current screen through disposeCurrentScreen, so that screen is disposed once
     * whether or not it was also cached.
     */
    public void dispose() {
        Gdx.app.log(TAG, "---------> dispose() ScreenManager");

        if (screensMap != null) {
            // Iterating over a copy lets the loop remove entries from the live map without the
            // HashMap iterator throwing ConcurrentModificationException.
            HashMap<String, ManagedScreen> screensMapPointer = new HashMap<>(this.screensMap);

            for (Map.Entry<String, ManagedScreen> screenEntry : screensMapPointer.entrySet()) {
                this.screensMap.remove(screenEntry.getKey());
                // Reference comparison with the shown screen; that screen is skipped here and left
                // for the call after the loop.
                if (screenEntry.getValue() != game.getScreenManager().getCurrentScreen()) {
                    screenEntry.getValue().dispose();
                }
            }
        }
        disposeCurrentScreen();
    }

    /**
     * Must be called before showScreen, the event forwarders or dispose, since they all read game.
     */
    public void initialize(ManagedGame game) {
        this.game = game;
    }

    /**
     * Показываем окно по ключу
     * @param screenEnum
     */
    public void showScreen(ScreenEnum screenEnum, Object ... params) {
        // Reuses the cached instance when one is stored under this screen's name; otherwise it
        // builds one from params. A freshly built screen is pushed but never stored in screensMap,
        // so a later call for the same constant builds another instance unless a load method has
        // cached one. For example, showScreen(SHOP_SCREEN) after loadShopScreen resumes the stored
        // shop, while showScreen(TEST_SOCKET_SCREEN) with nothing cached constructs a new screen.
        Gdx.app.log("ScreenManager", "-------> showScreen() screenEnum = " + screenEnum);
        // Captured before the push so the step after it can decide whether the screen being left
        // is disposed.
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();
        ManagedScreen requiredScreen = screensMap.get(screenEnum.toString());

        if (requiredScreen == null) {
            // params go straight to the enum factory, so their count, order and types must match
            // what that constant expects.
            ManagedScreen managedSceen = screenEnum.getScreen(params);
            Gdx.app.log("ScreenManager", "-------> open NEW Screen: " + screenEnum);
            game.getScreenManager().pushScreen(managedSceen, blendingTransition);
        } else {
            Gdx.app.log("ScreenManager", "-------> open OLD Screen: " + screenEnum);

            // A reused main menu can be told which screen to open next. A non-null first param is
            // cast to ScreenEnum, so any other type there throws ClassCastException. An empty or
            // null first param skips the setter and leaves the menu's earlier setting in place.
            if (requiredScreen instanceof MainMenuScreen) {
                if (params.length > 0 && params[0] != null) {
                    ((MainMenuScreen) requiredScreen).setOpenNextScreen((ScreenEnum) params[0]);
                }
            }

            game.getScreenManager().pushScreen(requiredScreen, blendingTransition);
            // resume is called on the reused instance after it has been pushed; freshly built
            // screens do not get this call.
            requiredScreen.resume();
        }

        // The screen being left is disposed and dropped from the cache unless its simple class
        // name is one of the eight kept names. Kept screens stay cached so a later showScreen can
        // resume them. For example, leaving a ShopScreen disposes it, while leaving
        // ArmySelectScreen keeps it. Matching compares plain name strings, so a subclass with
        // another simple name is not kept.
        if (currentScreen != null) {
            // NOT dispose this screens
            if (!currentScreen.getClass().getSimpleName().equals("LevelScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("MainMenuScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("MapSelectScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("ArmySelectScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreenExtended") &&
                    !currentScreen.getClass().getSimpleName().equals("BluetoothMainScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("SessionCreateScreen") &&
                    !currentScreen.getClass().getSimpleName().equals("ProfileScreen")) {

                System.out.println("Destroyed Screen: " + currentScreen.getClass().getSimpleName());
                // Removing through values() drops the entry holding this instance, whatever its
                // key; if the screen was never cached, nothing is removed.
                screensMap.values().remove(currentScreen);
                currentScreen.dispose();
            }
        }
    }

    /**
     * Only a cached ArmySelectScreen is refreshed; any other constant, or a missing entry, makes
     * this call do nothing.
     */
    public void updateScreen(ScreenEnum screenEnum) {
        Screen screen = screensMap.get(screenEnum.toString());
        if (screen != null) {
            if (screen.getClass().getSimpleName().equals("ArmySelectScreen")) {
                ((ArmySelectScreen) screen).update();
            }
        }
    }

    /**
     * Builds and caches without showing, so a following showScreen(ScreenEnum.LEVEL_SCREEN) pushes
     * this cached instance. Calling a loader again replaces the cached entry, and the replaced
     * screen is not disposed here.
     */
    public void loadGameScreen(String levelType) {
        ManagedScreen newScreen = ScreenEnum.LEVEL_SCREEN.getScreen(levelType);
        screensMap.put("LEVEL_SCREEN", newScreen);
    }

    /**
     * Caches the multiplayer level under the key that showEnemyAction reads, so enemy turns only
     * reach this screen once it has been loaded.
     */
    public void loadMultiplayerScreen(GameConstants.PlayScreenType screenType, SessionModel serverSessionModel) {
        ManagedScreen newScreen = ScreenEnum.MULTIPLAYER_LEVEL_SCREEN.getScreen(screenType, serverSessionModel);
        screensMap.put("MULTIPLAYER_LEVEL_SCREEN", newScreen);
    }

    public void loadMainMenuScreen(String levelType) {
        ManagedScreen newScreen = ScreenEnum.MAIN_MENU.getScreen(levelType);
        screensMap.put("MAIN_MENU", newScreen);
    }

    public void loadMapSelectScreen(GameConstants.PlayScreenType screenType, String levelType, Boolean isChangeSoldiers) {
        ManagedScreen newScreen = ScreenEnum.MAP_SELECT_SCREEN.getScreen(screenType, levelType, isChangeSoldiers);
        screensMap.put("MAP_SELECT_SCREEN", newScreen);
    }

    /**
     * Caches the army screen. showScreen keeps that class alive when leaving it, so updateScreen
     * can later refresh the same instance.
     */
    public void loadArmySelectScreen(String currentLevelType, float currentArmyCoinsCount, boolean isCloneGameScreen,
                                     ArrayList<SoldierInfoModel> mySoldiers, ArrayList<ShopItem> sessionBoostItems,
                                     ArmySelectScreen.SoldierChangeListener soldierChangeListener,
                                     GameConstants.PlayScreenType playScreenType) {
        ManagedScreen newScreen = ScreenEnum.ARMY_SELECT_SCREEN.getScreen(currentLevelType, currentArmyCoinsCount,
                isCloneGameScreen, mySoldiers, sessionBoostItems, soldierChangeListener, playScreenType);
        screensMap.put("ARMY_SELECT_SCREEN", newScreen);
    }

    public void loadBluetoothMainScreen() {
        ManagedScreen newScreen = ScreenEnum.BLUETOOTH_MAIN_SCREEN.getScreen();
        screensMap.put("BLUETOOTH_MAIN_SCREEN", newScreen);
    }

    public void loadWebSessionSelectScreen() {
        ManagedScreen newScreen = ScreenEnum.WEB_SESSION_SELECT_SCREEN.getScreen();
        screensMap.put("WEB_SESSION_SELECT_SCREEN", newScreen);
    }

    public void loadSessionCreateScreen(GameConstants.PlayScreenType screenType) {
        ManagedScreen newScreen = ScreenEnum.SESSION_CREATE_SCREEN.getScreen(screenType);
        screensMap.put("SESSION_CREATE_SCREEN", newScreen);
    }

    /**
     * Shares the SESSION_AWAIT_SCREEN key with loadWebSessionScreen. Whichever runs last owns that
     * slot and receives startLoadingClientSession, clientConnected and clientConnecting.
     */
    public void loadBluetoothSessionScreen(SessionModel serverSessionModel) {
        ManagedScreen newScreen = ScreenEnum.SESSION_AWAIT_SCREEN.getScreen(serverSessionModel, GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER);
        screensMap.put("SESSION_AWAIT_SCREEN", newScreen);
    }

    public void loadWebSessionScreen(SessionModel serverSessionModel) {
        Gdx.app.log("WebSession: ", "-------> loadWebSessionScreen()");
        // Same slot as the Bluetooth variant; the only difference is the play screen type passed
        // to the factory.
        ManagedScreen newScreen = ScreenEnum.SESSION_AWAIT_SCREEN.getScreen(serverSessionModel, GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);
        screensMap.put("SESSION_AWAIT_SCREEN", newScreen);
    }

    public void loadSkinSelectScreen(String lastSelectedSoldiers, int lastMoney, float overallScore,
                                     int overallCoins, float onePlayerPercent) {
        ManagedScreen newScreen = ScreenEnum.SELECT_SKIN_SCREEN.getScreen(lastSelectedSoldiers, lastMoney, overallScore, overallCoins, onePlayerPercent);
        screensMap.put("SELECT_SKIN_SCREEN", newScreen);
    }

    public void loadSigningScreen() {
        ManagedScreen newScreen = ScreenEnum.SIGNING_SCREEN.getScreen();
        screensMap.put("SIGNING_SCREEN", newScreen);
    }

    public void loadProfileScreen(ScreenEnum previousScreen) {
        ManagedScreen newScreen = ScreenEnum.PROFILE_SCREEN.getScreen(previousScreen);
        screensMap.put("PROFILE_SCREEN", newScreen);
    }

    /**
     * Unlike the other loaders, this one disposes and removes an existing cached instance first,
     * so a fresh extended session list replaces the old one rather than leaving it undisposed.
     */
    public void loadMultiplayerSessionsScreen() {
        if (getIsLoaded(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED)) {
            disposeScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
        }
        ManagedScreen newScreen = ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED.getScreen();
        screensMap.put("MULTIPLAYER_SESSION_SCREEN_EXTENDED", newScreen);
    }

    public void loadLeadersBoardScreen() {
        ManagedScreen newScreen = ScreenEnum.LEADERS_BOARD_SCREEN.getScreen();
        screensMap.put("LEADERS_BOARD_SCREEN", newScreen);
    }

    /**
     * The listener and previousScreen go to the shop factory unchanged. The shop is not on
     * showScreen's keep list, so leaving it disposes this instance and removes its entry. A later
     * show then needs another loadShopScreen call to pass fresh arguments.
     */
    public void loadShopScreen(ShopScreen.ShopListener shopListener, boolean showExtraMoneyArrow,
                               ScreenEnum previousScreen) {
        ManagedScreen newScreen = ScreenEnum.SHOP_SCREEN.getScreen(shopListener, showExtraMoneyArrow, previousScreen);
        screensMap.put("SHOP_SCREEN", newScreen);
    }

    public void loadInviteFriendsScreen(ReferralCode referralCode,
                                        InviteFriendsScreen.BackPressedListener backPressedListener) {
        ManagedScreen newScreen = ScreenEnum.INVITE_FRIENDS_SCREEN.getScreen(referralCode, backPressedListener);
        screensMap.put("INVITE_FRIENDS_SCREEN", newScreen);
    }

    public void loadSessionPreconnectScreen(SessionModel sessionModel) {
        ManagedScreen newScreen = ScreenEnum.SESSION_PRECONNECT_SCREEN.getScreen(sessionModel);
        screensMap.put("SESSION_PRECONNECT_SCREEN", newScreen);
    }


    /**
     * Removes the entry before disposing it; when nothing is cached under this name, the call does
     * nothing.
     */
    public void disposeScreen(ScreenEnum screenEnum) {
        Screen screen = screensMap.get(screenEnum.toString());
        if (screen != null) {
            screensMap.remove(screenEnum.toString());
            screen.dispose();
        }
    }

    /**
     * Disposes the shown screen without touching the cache or pushing another screen. It assumes a
     * current screen exists, since calling dispose on null would throw.
     */
    public void disposeCurrentScreen() {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();
        currentScreen.dispose();
    }

    /**
     * True only when a non-null screen is stored under the constant's name, so screens built
     * directly by showScreen never count as loaded.
     */
    public boolean getIsLoaded(ScreenEnum screenEnum) {
        return screensMap.get(screenEnum.toString()) != null;
    }

    public ManagedGame getGame() {
        return game;
    }






    /**
     * Passes the Bluetooth state on only when the shown screen's simple class name is one of three
     * Bluetooth-aware screens; any other current screen is left unchanged.
     */
    public void setBluetoothEnable(boolean bluetoothEnable) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        if (currentScreen.getClass().getSimpleName().equals("BluetoothMainScreen")) {
            ((BluetoothMainScreen) currentScreen).setBluetoothEnable(bluetoothEnable);
        } else if (currentScreen.getClass().getSimpleName().equals("SessionCreateScreen")) {
            ((SessionCreateScreen) currentScreen).setBluetoothEnable(bluetoothEnable);
        } else if (currentScreen.getClass().getSimpleName().equals("SessionAwaitScreen")) {
            ((SessionAwaitScreen) currentScreen).setBluetoothEnable(bluetoothEnable);
        }
    }

    /**
     * Looks the Bluetooth screen up in the cache rather than checking the current screen. The
     * update therefore reaches it even while another screen is shown, and does nothing when no
     * entry is stored under BLUETOOTH_MAIN_SCREEN.
     */
    public void setSearchStarted() {
        if (screensMap.get("BLUETOOTH_MAIN_SCREEN") != null) {
            ((BluetoothMainScreen) screensMap.get("BLUETOOTH_MAIN_SCREEN")).setSearchStarted();
        }
    }

    public void setSearchFailed() {
        if (screensMap.get("BLUETOOTH_MAIN_SCREEN") != null) {
            ((BluetoothMainScreen) screensMap.get("BLUETOOTH_MAIN_SCREEN")).setSearchFailed();
        }
    }

    public void setSearchStopped() {
        if (screensMap.get("BLUETOOTH_MAIN_SCREEN") != null) {
            ((BluetoothMainScreen) screensMap.get("BLUETOOTH_MAIN_SCREEN")).setSearchStopped();
        }
    }

    /**
     * Same cache lookup as setSearchStarted; a device found before the Bluetooth screen is cached
     * is not kept anywhere here.
     */
    public void addSearchedDevice(BluetoothModel bluetoothModel) {
        if (screensMap.get("BLUETOOTH_MAIN_SCREEN") != null) {
            ((BluetoothMainScreen) screensMap.get("BLUETOOTH_MAIN_SCREEN")).addSearchedDevice(bluetoothModel);
        }
    }

    /**
     * Only records the flag; no screen is notified.
     */
    public void setDeviceDiscoverable(boolean isDeviceDiscoverable) {
        Gdx.app.log("BluetoothSession: ", "-----> ScreenManager.setDeviceDiscoverable() isDeviceDiscoverable = " + isDeviceDiscoverable);
        this.isDeviceDiscoverable = isDeviceDiscoverable;

    }

    /**
     * Reaches whichever await screen was cached last into SESSION_AWAIT_SCREEN, whether Bluetooth
     * or web.
     */
    public void startLoadingClientSession() {
        if (screensMap.get("SESSION_AWAIT_SCREEN") != null) {
            ((SessionAwaitScreen) screensMap.get("SESSION_AWAIT_SCREEN")).startLoadingClientSession();
        }
    }


    public boolean getIsDeviceDiscoverable() {
        return isDeviceDiscoverable;
    }

    /**
     * deviceMAC and sessionModel are passed on unchanged; nothing happens when no await screen is
     * cached.
     */
    public void clientConnected(String deviceMAC, SessionModel sessionModel) {
        if (screensMap.get("SESSION_AWAIT_SCREEN") != null) {
            ((SessionAwaitScreen) screensMap.get("SESSION_AWAIT_SCREEN")).clientConnected(deviceMAC, sessionModel);
        }
    }

    public void clientConnecting(String deviceMAC) {
        if (screensMap.get("SESSION_AWAIT_SCREEN") != null) {
            ((SessionAwaitScreen) screensMap.get("SESSION_AWAIT_SCREEN")).clientConnecting(deviceMAC);
        }
    }

    /**
     * Reaches the preconnect screen only after loadSessionPreconnectScreen has cached it.
     */
    public void connectAccepted() {
        if (screensMap.get("SESSION_PRECONNECT_SCREEN") != null) {
            ((SessionPreconnectScreen) screensMap.get("SESSION_PRECONNECT_SCREEN")).connectionAccepted();
        }
    }





    // SOCKET MULTIPLAYER SCREENS _________________________________________________________________
    public void clientDisconnected() {
        // Unlike the cache-based forwarders, this acts only on the screen shown right now, so a
        // disconnect that arrives while any other screen is up has no effect.
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();
        if (currentScreen.getClass().getSimpleName().equals("SessionAwaitScreen")) {
            ((SessionAwaitScreen) currentScreen).clientDisconnected();
        } else if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            ((LevelScreenMultiplayer) currentScreen).clientDisconnected();
        }
    }

    /**
     * On a multiplayer level, a stopped server is handled the same way as a lost peer, through
     * clientDisconnected.
     */
    public void serverStopped() {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        if (currentScreen.getClass().getSimpleName().equals("SessionAwaitScreen")) {
            ((SessionAwaitScreen) currentScreen).serverStopped();
        } else if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            // CLIENT device
            ((LevelScreenMultiplayer) currentScreen).clientDisconnected();
        } else if (currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreen")) {
            ((WebSessionSelectScreen) currentScreen).serverStopped();
        }
    }

    /**
     * meWon is passed straight to the level; nothing happens if the current screen is not
     * LevelScreenMultiplayer.
     */
    public void multiplayerGameEnd(boolean meWon) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();
        if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            ((LevelScreenMultiplayer) currentScreen).makeGameEnd(meWon);
        }
    }

    public void receiveMoneyEarned(int moneyEarned) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();
        if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            ((LevelScreenMultiplayer) currentScreen).receiveMoneyEarned(moneyEarned);
        }
    }
    // END SOCKET MULTIPLAYER SCREENS _____________________________________________________________



    // SOCKET MULTIPLAYER SCREENS _________________________________________________________________
    public void receivedServerSessions(HashMap<String, SessionShortModel> serverSessionsShortMap) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        // The log reads serverSessionsShortMap.size() before the screen check, so a null map
        // throws here even when the current screen would ignore it.
        Gdx.app.log("ScreenManager", "---------> receivedServerSessions() serverSessionsShortMap.size = " + serverSessionsShortMap.size() +
                " | currentScreen.name = " + currentScreen.getClass().getSimpleName());

        if (currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreenExtended")) {
            ((WebSessionSelectScreenExtended) currentScreen).receiveServerSessions(serverSessionsShortMap);
        }
    }

    public void receivedSessionBoostItems(ArrayList<ShopItem> sessionShopItems) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            ((LevelScreenMultiplayer) currentScreen).setSessionBoostItems(sessionShopItems);
        }
    }

    /**
     * Passes the spent boost item, its use type and its quantity to the multiplayer level only
     * while that level is the shown screen.
     */
    public void cleanSessionBoostItem(ShopItem shopItem, String useTypeId, int itemQuantity) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        if (currentScreen.getClass().getSimpleName().equals("LevelScreenMultiplayer")) {
            ((LevelScreenMultiplayer) currentScreen).cleanBoostItemInUse(shopItem, useTypeId, itemQuantity);
        }
    }

    public void receivedNewSession(SessionShortModel sessionShortModel) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        // sessionShortModel.getName() runs in the log before the screen check, so a null model
        // throws even when the list screen is not shown.
        Gdx.app.log("ScreenManager", "---------> receivedNewSession() serverSessionShortModel.name = " + sessionShortModel.getName());
        if (currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreenExtended")) {
            ((WebSessionSelectScreenExtended) currentScreen).addServerSession(sessionShortModel);
        }
    }

    public void receivedSessionRunning(String sessionId) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        Gdx.app.log("ScreenManager", "---------> receivedSessionRunning() sessId = " + sessionId);
        if (currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreenExtended")) {
            ((WebSessionSelectScreenExtended) currentScreen).receivedSessionRunning(sessionId);
        }
    }

    /**
     * On the extended session list the entry is removed. On the preconnect screen the same event
     * shows a Server disconnected error toast and then runs that screen's back-button handler.
     */
    public void removeServerSession(String sessId) {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        Gdx.app.log("ScreenManager", "---------> removeServerSession() sessId = " + sessId +
                " | currentScreen.name = " + currentScreen.getClass().getSimpleName());
        if (currentScreen.getClass().getSimpleName().equals("WebSessionSelectScreenExtended")) {
            ((WebSessionSelectScreenExtended) currentScreen).removeServerSession(sessId);
        } else if (currentScreen.getClass().getSimpleName().equals("SessionPreconnectScreen")) {
            MainGameActivity.sendErrorToastMessage("Server disconnected!");
            ((SessionPreconnectScreen) currentScreen).backButtonTouched();
        }
    }

    /**
     * Only the multiplayer type screen has a loading wheel to hide; on any other screen this does
     * nothing.
     */
    public void hideMultiplayerTypeLoadingWheel() {
        ManagedScreen currentScreen = game.getScreenManager().getCurrentScreen();

        if (currentScreen.getClass().getSimpleName().equals("MultiplayerTypeScreen")) {
            ((MultiplayerTypeScreen) currentScreen).hideLoadingWheel();
        }
    }
    // END SOCKET MULTIPLAYER SCREENS _____________________________________________________________






    public void openClientSessionScreen(SessionModel serverSessionModel) {
        // Loading first puts the await screen in the cache. The showScreen that follows then
        // reuses it and calls resume, instead of building one from an empty parameter list.
        loadBluetoothSessionScreen(serverSessionModel);
        showScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
    }

    /**
     * Uses the cached level rather than the current screen, so a turn is delivered whichever
     * screen is on top, as long as the level was loaded.
     */
    public void showEnemyAction(TurnPackage turnPackage) {
        if (screensMap.get("MULTIPLAYER_LEVEL_SCREEN") != null) {
            ((LevelScreenMultiplayer) screensMap.get("MULTIPLAYER_LEVEL_SCREEN")).showEnemyAction(turnPackage);
        }
    }

    public void openTestSocketScreen() {
        // No loader here caches this screen, so showScreen builds it through the enum factory with
        // no parameters.
        showScreen(ScreenEnum.TEST_SOCKET_SCREEN);
    }


    // Bluetooth messages
    public String getJsonSessionModelMsg() {
        // Bluetooth messages are a flat map of strings. Nested objects are first serialized to
        // their own JSON text, so msg_data holds a JSON document as a string value that the
        // receiver must parse a second time. This local Json shadows the configured field, so the
        // field's type name, prototype and output settings do not apply.
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_SESSION_MODEL));

        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_SESSION_MODEL)");
        // Takes the session from the cached await screen. With none cached, msg_data becomes the
        // four-letter string null rather than a JSON null.
        if (screensMap.get("SESSION_AWAIT_SCREEN") != null) {
            SessionAwaitScreen sessionAwaitScreen = (SessionAwaitScreen) screensMap.get("SESSION_AWAIT_SCREEN");
            SessionModel serverSessionModel = sessionAwaitScreen.getServerSessionModel();

            messageMap.put("msg_data", json.toJson(serverSessionModel));
        } else {
            messageMap.put("msg_data", "null");
        }

        return json.toJson(messageMap);
    }

    public String getJsonClientConnectedMsg(String clientDeviceData) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_CLIENT_CONNECTED));

        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_CLIENT_CONNECTED)");
        // clientDeviceData is placed in the map as given, with no further encoding.
        messageMap.put("msg_data", clientDeviceData);

        return json.toJson(messageMap);
    }

    public String getJsonWebClientConnectedMsg(int deviceId) {
        // Web messages fill a PackageType and serialize it with the shared field json, with
        // PackageType as the known type, so the configured options apply. Here the deviceId
        // argument is written into msg_sess_id, while msg_device_id comes from
        // GameConstants.getDeviceId().
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_CLIENT_CONNECTED));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(BT_MSG_CLIENT_CONNECTED)");
        sessionPackage.setMsg_sess_id(String.valueOf(deviceId));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonSessionStartMsg() {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_SESSION_START));

        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_SESSION_START)");
        messageMap.put("msg_data", String.valueOf(true));

        return json.toJson(messageMap);
    }

    public String getJsonWebSessionStartMsg(int deviceId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_SESSION_START));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(BT_MSG_SESSION_START)");
        // The start flag travels as the text true rather than a JSON boolean.
        sessionPackage.setMsg_data(String.valueOf(true));
        sessionPackage.setMsg_sess_id(String.valueOf(deviceId));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebClientDisconnectedMsg(int sessionId, boolean gameStarted) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_CLIENT_DISCONNECTED));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_CLIENT_DISCONNECTED)");
        sessionPackage.setMsg_sess_id(String.valueOf(sessionId));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());
        // gameStarted travels as the text true or false in msg_data, next to the session and
        // device ids.
        sessionPackage.setMsg_data(String.valueOf(gameStarted));

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonClientDisconnectedMsg(boolean gameStarted) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_CLIENT_DISCONNECTED));

        messageMap.put("msg_data", String.valueOf(gameStarted));
        return json.toJson(messageMap);
    }

    public String getJsonActionMsg(TurnPackage turnPackage) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();

        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_ACTION));
        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_ACTION)");

        // The turn is serialized by the local default Json and embedded as a string, giving JSON
        // inside JSON.
        messageMap.put("msg_data", json.toJson(turnPackage));
        return json.toJson(messageMap);
    }

    public String getJsonWebActionMsg(TurnPackage turnPackage, int sessionId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_ACTION));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_ACTION)");
        // The turn is encoded with the shared configured Json, with TurnPackage as the known type,
        // and nested as text in msg_data.
        sessionPackage.setMsg_data(json.toJson(turnPackage, TurnPackage.class));
        sessionPackage.setMsg_sess_id(String.valueOf(sessionId));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonActionEndMsg(int howUse2MapPoint) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();

        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_ACTION_END));
        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_ACTION_END)");

        // Worked example: with howUse2MapPoint 3, msg_data is the text 3 returned by json.toJson.
        // msg_data2 and msg_data3 hold the soldier state lists for sides 1 and 2, read from static
        // LevelScreenMultiplayer state. msg_data4 is the target map point's capture turn count as
        // a decimal string, so getMapPointTarget() must not return null here.
        messageMap.put("msg_data", json.toJson(howUse2MapPoint));
        // MY SOLDIERS POSITIONS
        messageMap.put("msg_data2", json.toJson(LevelScreenMultiplayer.getSoldiersStatePos(1)));
        // ENEMY SOLDIERS POSITIONS
        messageMap.put("msg_data3", json.toJson(LevelScreenMultiplayer.getSoldiersStatePos(2)));

        messageMap.put("msg_data4", String.valueOf(LevelScreenMultiplayer.getMapPointTarget().getTurnsCaptureCount()));

        return json.toJson(messageMap);
    }

    public String getJsonWebActionEndMsg(int howUse2MapPoint, int sessionId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_ACTION_END));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_ACTION_END)");
        // Holds the same fields as the Bluetooth action-end message, but builds msg_data with
        // String.valueOf and writes the two soldier lists with ArrayList as the known type. It
        // also adds session and device ids.
        sessionPackage.setMsg_data(String.valueOf(howUse2MapPoint));
        sessionPackage.setMsg_data2(json.toJson(LevelScreenMultiplayer.getSoldiersStatePos(1), ArrayList.class));
        sessionPackage.setMsg_data3(json.toJson(LevelScreenMultiplayer.getSoldiersStatePos(2), ArrayList.class));
        sessionPackage.setMsg_sess_id(String.valueOf(sessionId));

        Gdx.app.log("WebSession: ", "--------> put getMapPointTarget().getTurnsCaptureCount() = "
                + LevelScreenMultiplayer.getMapPointTarget().getTurnsCaptureCount());
        sessionPackage.setMsg_data4(String.valueOf(LevelScreenMultiplayer.getMapPointTarget().getTurnsCaptureCount()));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonSoldiersPositionsMsg(ArrayList<GameObject> mySoldiersPositions, ArrayList<GameObject> enemySoldiersPositions) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();

        // The first list fills msg_data and the second fills msg_data2, so argument order decides
        // which key each side lands in.
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_SOLDIERS_POSITIONS));
        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_SOLDIERS_POSITIONS)");

        // MY SOLDIERS POSITIONS
        messageMap.put("msg_data", json.toJson(mySoldiersPositions));
        // ENEMY SOLDIERS POSITIONS
        messageMap.put("msg_data2", json.toJson(enemySoldiersPositions));

        return json.toJson(messageMap);
    }

    public String getJsonWebSoldiersPositionsMsg(ArrayList<GameObject> mySoldiersPositions,
                                                       ArrayList<GameObject> enemySoldiersPositions, int sessionId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_SOLDIERS_POSITIONS));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_SOLDIERS_POSITIONS)");

        // MY SOLDIERS POSITIONS
        sessionPackage.setMsg_data(json.toJson(mySoldiersPositions, ArrayList.class, GameObject.class));
        // ENEMY SOLDIERS POSITIONS
        sessionPackage.setMsg_data2(json.toJson(enemySoldiersPositions, ArrayList.class, GameObject.class));

        sessionPackage.setMsg_sess_id(String.valueOf(sessionId));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebSessionModelMsg(SessionModel sessionModel) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_SESSION_MODEL));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_SESSION_MODEL)");
        // The session model is encoded with the shared Json and nested as text; no session id is
        // set on this message.
        sessionPackage.setMsg_data(json.toJson(sessionModel, SessionModel.class));
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebRequestServerSessionsMsg() {
        PackageType sessionPackage = new PackageType();
        // Carries only the message type and device id; no session id or data field is set.
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_GET_SERVER_SESSIONS));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_SESSION_MODEL)");
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebGetSessionBoostsMsg(String sessionId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_GET_SESSION_BOOSTS));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_GET_SESSION_BOOSTS)");
        sessionPackage.setMsg_sess_id(sessionId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebUseSessionBoostsMsg(String sessionId, String useTypeId, String boostItemsData, int itemQuantity) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_USE_SESSION_BOOST));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_USE_SESSION_BOOST)");
        sessionPackage.setMsg_sess_id(sessionId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        // boostItemsData is placed in msg_data2 unchanged as already-encoded text, and
        // itemQuantity is sent as a decimal string in msg_data3.
        sessionPackage.setMsg_data(useTypeId);
        sessionPackage.setMsg_data2(boostItemsData);
        sessionPackage.setMsg_data3(String.valueOf(itemQuantity));

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebJoinSessionMsg(String sessId) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_JOIN_SESSION));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_JOIN_SESSION)");
        sessionPackage.setMsg_sess_id(sessId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());
        // msg_data holds the fixed text newVersion on every join request.
        sessionPackage.setMsg_data("newVersion");

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebGameEndMsg(String sessionId, boolean iWon, Stats yourStats) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_GAME_END));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_GAME_END)");
        sessionPackage.setMsg_sess_id(sessionId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());
        // iWon goes as text in msg_data, and the stats object is serialized with the shared Json
        // into msg_data2.
        sessionPackage.setMsg_data(String.valueOf(iWon));
        sessionPackage.setMsg_data2(json.toJson(yourStats, Stats.class));

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonGameEndMsg(boolean iWon) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();

        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_GAME_END));
        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_GAME_END)");

        messageMap.put("msg_data", String.valueOf(iWon));
        return json.toJson(messageMap);
    }

    public String getJsonWebConnectionOpened() {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_CONNECTION_OPENED));

        Gdx.app.log("WebSession: ", "--------> messageMap.put(MSG_CONNECTION_OPENED)");
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebNextToSession(String sessionId, ArrayList<Integer> whoStay) {
        PackageType sessionPackage = new PackageType();
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_NEXT_TO_SESSION));

        sessionPackage.setMsg_sess_id(sessionId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        // Builds the id list with org.json's JSONArray, so whoStay [1, 2] gives msg_data the text
        // [1,2] and an empty list gives []. A null list throws NullPointerException at the loop.
        JSONArray jsonArray = new JSONArray();
        for (Integer aWhoStay : whoStay) {
            jsonArray.put(aWhoStay);
        }

        sessionPackage.setMsg_data(jsonArray.toString());
        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonWebClientConnecting(String sessionId) {
        PackageType sessionPackage = new PackageType();
        // Carries only the session and device ids, with no data field.
        sessionPackage.setMsg_type(String.valueOf(PackageType.MSG_CLIENT_CONNECTING));

        sessionPackage.setMsg_sess_id(sessionId);
        sessionPackage.setMsg_device_id(GameConstants.getDeviceId());

        return json.toJson(sessionPackage, PackageType.class);
    }

    public String getJsonSoldierVisibleMsg(String soldierObjectData) {
        Json json = new Json();
        HashMap<String, String> messageMap = new HashMap<>();

        Gdx.app.log("BluetoothSession: ", "--------> messageMap.put(BT_MSG_SOLDIER_VISIBLE)");
        messageMap.put("msg_type", String.valueOf(GameConstants.BT_MSG_SOLDIER_VISIBLE));
        // soldierObjectData is placed unchanged, so the caller supplies it already encoded.
        messageMap.put("msg_data", soldierObjectData);

        return json.toJson(messageMap);
    }

    /**
     * Stores the transition that every later showScreen hands to pushScreen; until this is called,
     * that argument is null.
     */
    public void setBatchTransition(BatchTransition blendingTransition) {
        this.blendingTransition = blendingTransition;
    }
}
