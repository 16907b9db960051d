package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.utils.IActivityRequestHandler;
import com.zalmemex.turnbased.warsteps.utils.KeyboardShowListener;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import bluetooth.LoopbackBluetooth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Desktop start: runs the game in an LWJGL3 window and answers the game's platform calls as a
 * desktop does. A desktop has no ads, push, vibration or soft keyboard, so those calls are logged.
 * It has no Bluetooth device either: Bluetooth runs on the loopback stand-in (LoopbackBluetooth),
 * so that game windows on this machine find, host and join each other.
 */
public class DesktopLauncher implements IActivityRequestHandler {
    private static final String TAG = DesktopLauncher.class.getSimpleName();

    /** The pause between two found devices and before the search ends, as a scan takes its time. */
    private static final long SEARCH_STEP_MILLIS = 300;
    /** How long a toast and an error toast stay, as Android's short and long toasts. */
    private static final float TOAST_SECONDS = 2f;
    private static final float ERROR_TOAST_SECONDS = 3.5f;

    private String openScreen;
    private final LoopbackBluetooth bluetooth = new LoopbackBluetooth();
    /** The search that runs; used on the render thread only. */
    private Thread search;
    /** The toasts, on a stage of their own in the game's own skin; used on the render thread only. */
    private Stage toastStage;
    private Skin skin;
    private Label toast;

    public static void main(String[] args) {
        new Lwjgl3Application(new DesktopLauncher().createGame(), configuration());
        // The game's java.util.Timer threads and the network client's threads are no daemons:
        // the program ends with its window.
        System.exit(0);
    }

    /**
     * The game, with the toasts drawn over each frame of whichever screen is open.
     */
    public MainGameActivity createGame() {
        return new MainGameActivity(this) {
            @Override
            public void create() {
                super.create();
                skin = new Skin(Gdx.files.internal("example/uiskin.json"));
                // The skin's 15 px font, the one that holds every language, drawn twice as large
                // and smoothed as the game's fonts are.
                BitmapFont font = skin.getFont("default-font");
                font.getData().setScale(2);
                font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Label.LabelStyle style = new Label.LabelStyle(font, skin.getColor("text-dark"));
                style.background = skin.getDrawable("textfield-focused");
                toast = new Label("", style);
                toast.getColor().a = 0;
                toastStage = new Stage();
                toastStage.addActor(toast);
            }

            @Override
            public void render() {
                super.render();
                toastStage.act();
                toastStage.draw();
            }
        };
    }

    /**
     * The window is the size the game's layout is drawn for (GameConstants.RATIO_1920).
     */
    public static Lwjgl3ApplicationConfiguration configuration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("WarSteps");
        config.setWindowedMode(1920, 1080);
        config.setForegroundFPS(60);
        return config;
    }

    @Override
    public String getLangSymbol() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The game's dispose calls this; it closes the Bluetooth sessions itself.
     */
    @Override
    public void dispose() {
        WebSocketConnection.close();
        toastStage.dispose();
        skin.dispose();
    }

    @Override
    public void showAds(boolean show) {
        Gdx.app.log(TAG, "showAds(" + show + "): no ads on the desktop");
    }

    @Override
    public void loadYandexAds() {
        Gdx.app.log(TAG, "loadYandexAds(): no ads on the desktop");
    }

    /**
     * Stand-in for the interstitial ad: it closes at once, as if watched to the end, so the step
     * the game takes after the ad runs on the render thread. The revive button (ArmyItem, through
     * LoadingAdvert) passes the id of the dead soldier: he is revived, the results list shows him
     * alive, and the level with its results comes back in place of the "Ad loading" screen.
     */
    @Override
    public void showInterstital(int soldierId) {
        Gdx.app.log(TAG, "showInterstital(" + soldierId + "): the ad stand-in closes at once");
        Gdx.app.postRunnable(() -> {
            LevelScreen.reviveSoldier(soldierId);
            GraphicInterface.updateWinMenu();
            ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SCREEN);
        });
    }

    /**
     * The host's session on a loopback socket of the Bluetooth stand-in. The client's await screen
     * calls this too, while its link to the host is open: nothing is opened then.
     */
    @Override
    public void createServerSession() {
        if (BluetoothConnection.isClientOpen()) {
            return;
        }
        try {
            LoopbackBluetooth.Listening listening = bluetooth.listen(getDeviceName());
            BluetoothConnection.host(listening, () -> {
                Socket socket = listening.accept();
                return new BluetoothConnection(socket.getInputStream(), socket.getOutputStream(), socket);
            });
        } catch (IOException e) {
            Gdx.app.error(TAG, "createServerSession(): " + e.getMessage());
        }
    }

    @Override
    public void closeServerSession() {
        BluetoothConnection.closeServer();
    }

    /**
     * The game passes the device's name and address, in that order.
     */
    @Override
    public void createClientSession(String deviceName, String address) {
        BluetoothConnection.join(() -> {
            Socket socket = bluetooth.connect(address);
            return new BluetoothConnection(socket.getInputStream(), socket.getOutputStream(), socket);
        });
    }

    @Override
    public void closeClientSession() {
        BluetoothConnection.closeClient();
    }

    @Override
    public int getSdkVersion() {
        // Not Android: the platform's own trust store is used (RetrofitClient asks for 25 or more).
        return Integer.MAX_VALUE;
    }

    @Override
    public void hideKeyboard() {
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public boolean isNeedToShowSendPushDialog() {
        return false;
    }

    @Override
    public void setKeyboardShowListener(KeyboardShowListener keyboardShowListener) {
    }

    @Override
    public void setOpenScreen(String screenName) {
        openScreen = screenName;
    }

    @Override
    public String getOpenScreen() {
        return openScreen;
    }

    /**
     * The stand-in's switch turns at once; the game hears of it as of an adapter's change.
     */
    @Override
    public void turnOnBluetooth() {
        bluetooth.setEnabled(true);
        Gdx.app.postRunnable(() -> ScreenManager.getInstance().setBluetoothEnable(true));
    }

    @Override
    public void turnOffBluetooth() {
        bluetooth.setEnabled(false);
        Gdx.app.postRunnable(() -> ScreenManager.getInstance().setBluetoothEnable(false));
    }

    @Override
    public boolean isBluetoothEnable() {
        return bluetooth.isEnabled();
    }

    @Override
    public HashMap<String, String> getSavedBtDevices() {
        return new HashMap<>();
    }

    @Override
    public String getDeviceName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return System.getProperty("user.name");
        }
    }

    @Override
    public void makeDiscoverable() {
        bluetooth.setDiscoverable(true);
        Gdx.app.postRunnable(() -> ScreenManager.getInstance().setDeviceDiscoverable(true));
    }

    /**
     * Starts a search, or stops the one that runs. A search reads the hosts that the stand-in
     * lists and reports each as discovery does, then ends.
     */
    @Override
    public void startSearchingDevices() {
        if (search != null) {
            search.interrupt();
            search = null;
            Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchStopped());
            return;
        }
        Map<String, String> devices;
        try {
            devices = bluetooth.discover();
        } catch (IOException e) {
            Gdx.app.error(TAG, "startSearchingDevices(): " + e.getMessage());
            Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchFailed());
            return;
        }
        Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchStarted());
        Thread thread = new Thread(() -> {
            try {
                for (Map.Entry<String, String> device : devices.entrySet()) {
                    Thread.sleep(SEARCH_STEP_MILLIS);
                    BluetoothConnection.deviceFound(new BluetoothModel(0, device.getKey(), device.getValue()));
                }
                Thread.sleep(SEARCH_STEP_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            Thread self = Thread.currentThread();
            Gdx.app.postRunnable(() -> {
                if (search == self) {
                    search = null;
                }
                ScreenManager.getInstance().setSearchStopped();
            });
        }, "bluetooth-search");
        search = thread;
        thread.start();
    }

    /**
     * The stand-in reports found devices itself: there is nothing to register.
     */
    @Override
    public void initBluetoothReceivers() {
    }

    @Override
    public void writeBluetoothMessage(String message) {
        BluetoothConnection.write(message);
    }

    @Override
    public void makeVibrate(long milis) {
        Gdx.app.log(TAG, "makeVibrate(" + milis + "): no vibration on the desktop");
    }

    @Override
    public void requestPushPermissions() {
    }

    @Override
    public boolean checkPushPermissionGranted() {
        return false;
    }

    @Override
    public boolean checkNeedToShowSendPushDialog() {
        return false;
    }

    @Override
    public boolean checkPushEnabled() {
        return false;
    }

    @Override
    public void showPushSettingsDialog() {
    }

    @Override
    public boolean checkInternetConnection() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            Gdx.app.error(TAG, "checkInternetConnection(): " + e.getMessage());
        }
        return false;
    }

    @Override
    public void connectWebSocket() {
        WebSocketConnection.connect();
    }

    @Override
    public void closeWebSocketSession() {
        WebSocketConnection.close();
    }

    @Override
    public void sendWebSocketMessage(String msg) {
        WebSocketConnection.send(msg);
    }

    @Override
    public void sendTestRequest(String pathUrl) {
    }

    @Override
    public void openRegistrationActivity() {
    }

    @Override
    public void initializeFirebaseApp() {
    }

    @Override
    public void logFirebaseEvent(String eventName, Param... params) {
        StringBuilder line = new StringBuilder(eventName);
        for (Param param : params) {
            line.append(' ').append(param.key).append('=').append(param.value);
        }
        Gdx.app.log(TAG, "event: " + line);
    }

    @Override
    public void openCustomTabsLink(String urlString) {
        Gdx.net.openURI(urlString);
    }

    @Override
    public void copyTextToClipboard(String text) {
        Gdx.app.getClipboard().setContents(text);
    }

    @Override
    public void sendToastMessage(String text) {
        System.out.println("[toast] " + text);
        Gdx.app.postRunnable(() -> showToast(text, TOAST_SECONDS));
    }

    @Override
    public void sendErrorToastMessage(String text) {
        System.err.println("[toast] " + text);
        Gdx.app.postRunnable(() -> showToast(text, ERROR_TOAST_SECONDS));
    }

    /**
     * At the bottom of the window, after the toasts that came before it have gone.
     */
    private void showToast(String text, float seconds) {
        toast.addAction(Actions.after(Actions.sequence(Actions.run(() -> {
            toast.setText(text);
            toast.pack();
            toast.setPosition((toastStage.getWidth() - toast.getWidth()) / 2, toastStage.getHeight() / 8);
        }), Actions.fadeIn(0.2f), Actions.delay(seconds), Actions.fadeOut(0.3f))));
    }

    @Override
    public void showSharePromoIntent(String text) {
        copyTextToClipboard(text);
    }

    /**
     * The store's web page of the game, as Android opens where no store app is installed.
     */
    @Override
    public void openAppMarketPage() {
        openCustomTabsLink("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
    }

    @Override
    public String initDeviceId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
