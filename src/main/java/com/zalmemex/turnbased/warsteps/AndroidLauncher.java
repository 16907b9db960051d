package com.zalmemex.turnbased.warsteps;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.utils.ActivityUtils;
import com.zalmemex.turnbased.warsteps.utils.AppPreferences;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.IActivityRequestHandler;
import com.zalmemex.turnbased.warsteps.utils.KeyboardShowListener;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.PermissionUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.widgets.QuestionDialog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Android start: runs the game in libGDX's Android application and answers the game's platform
 * calls with Android's own means. Ads and analytics have no service in this build: their calls are
 * logged, and an interstitial closes at once.
 */
public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler {
    private static final String TAG = AndroidLauncher.class.getSimpleName();

    /**
     * The push data key whose value names the screen to open (a ScreenEnum name). FcmService copies
     * every data pair of a push into the intent that a tap on it starts.
     */
    public static final String EXTRA_OPEN_SCREEN = "screen";
    private static final int PUSH_PERMISSION_REQUEST = 1;
    private static final int BLUETOOTH_PERMISSION_REQUEST = 2;

    /**
     * Devices that Bluetooth discovery found, by MAC address.
     */
    private static final HashMap<String, BluetoothDevice> foundBluetoothDevices = new HashMap<>();

    private String openScreen;
    /**
     * True from the push permission request until it is answered.
     */
    private boolean isPushPermissionRequested = false;
    private KeyboardShowListener keyboardShowListener;
    private boolean isKeyboardOpened = false;
    private SearchBroadcastReceiver searchReceiver;

    /**
     * The adapter switched on or off, the device discoverable or not: the game is told.
     */
    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    Gdx.app.postRunnable(() -> ScreenManager.getInstance().setBluetoothEnable(state == BluetoothAdapter.STATE_ON));
                }
            } else {
                boolean discoverable = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE)
                        == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                Gdx.app.postRunnable(() -> ScreenManager.getInstance().setDeviceDiscoverable(discoverable));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash log: the folder is made first, and a second start in the same process keeps
        // the handler that is already there rather than wrapping it.
        new LogFile(this);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        AppPreferences.init(this);
        readOpenScreen(getIntent());

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        initialize(new MainGameActivity(this) {
            @Override
            public void create() {
                // GameConstants reads the surface size when it loads, so it is first touched here,
                // where libGDX has sized the surface.
                GameConstants.IS_MOBILE_PLATFORM = true;
                super.create();
            }
        }, config);

        ViewCompat.setOnApplyWindowInsetsListener(graphics.getView(), (view, insets) -> {
            onKeyboardInsets(insets.isVisible(WindowInsetsCompat.Type.ime()));
            return insets;
        });
    }

    @Override
    protected void onDestroy() {
        if (searchReceiver != null) {
            unregisterReceiver(searchReceiver);
            unregisterReceiver(adapterReceiver);
        }
        super.onDestroy();
    }

    /**
     * A tapped push reaches the running game here (the activity is singleTop).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readOpenScreen(intent);
    }

    /**
     * The main menu opens the named screen on its next show, then clears it.
     */
    private void readOpenScreen(Intent intent) {
        String screen = intent.getStringExtra(EXTRA_OPEN_SCREEN);
        if (screen != null) {
            Log.d(TAG, "-------> open screen from push: " + screen);
            openScreen = screen;
        }
    }

    private void onKeyboardInsets(boolean isOpened) {
        if (isOpened == isKeyboardOpened) {
            return;
        }
        isKeyboardOpened = isOpened;
        KeyboardShowListener listener = keyboardShowListener;
        if (listener != null) {
            // The listener lays out the game's stage, so it runs on the render thread.
            Gdx.app.postRunnable(isOpened ? listener::onKeyboardOpened : listener::onKeyboardClosed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PUSH_PERMISSION_REQUEST) {
            isPushPermissionRequested = false;
        }
    }

    /**
     * Called by SearchBroadcastReceiver for each device that discovery finds. The device is kept for
     * a connection to it, and its name (its address when it has none) and address are saved for
     * the device list of later starts.
     */
    public static void addBluetoothDevice(BluetoothDevice device) {
        foundBluetoothDevices.put(device.getAddress(), device);

        AppPreferences preferences = AppPreferences.getInstance();
        String saved = preferences.getSavedBtDevices();
        JSONObject devices = saved != null ? new JSONObject(saved) : new JSONObject();
        devices.put(device.getName() != null ? device.getName() : device.getAddress(), device.getAddress());
        preferences.setSavedBtDevices(devices.toString());
    }

    @Override
    public String getLangSymbol() {
        return ActivityUtils.getCurrentLangSymbol(this);
    }

    /**
     * The game is gone: it is told nothing more about the keyboard.
     */
    @Override
    public void dispose() {
        keyboardShowListener = null;
    }

    @Override
    public void showAds(boolean show) {
        Log.d(TAG, "showAds(" + show + "): no ad service in this build");
    }

    @Override
    public void loadYandexAds() {
        Log.d(TAG, "loadYandexAds(): no ad service in this build");
    }

    /**
     * Stand-in for the interstitial ad: it closes at once, as if watched to the end, so the step
     * the game takes after the ad runs on the render thread. The revive button (through
     * LoadingAdvert) passes the id of the dead soldier.
     */
    @Override
    public void showInterstital(int soldierId) {
        Log.d(TAG, "showInterstital(" + soldierId + "): the ad stand-in closes at once");
        Gdx.app.postRunnable(() -> {
            LevelScreen.reviveSoldier(soldierId);
            GraphicInterface.updateWinMenu();
            ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SCREEN);
        });
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The host's RFCOMM session. The client's await screen calls this too, while its link to the
     * host is open: nothing is opened then.
     */
    @Override
    public void createServerSession() {
        if (BluetoothConnection.isClientOpen()) {
            return;
        }
        try {
            BluetoothServerSocket serverSocket = getBluetoothAdapter().listenUsingRfcommWithServiceRecord(
                    BluetoothConnection.SERVICE_NAME, BluetoothConnection.SERVICE_UUID);
            BluetoothConnection.host(serverSocket, () -> {
                BluetoothSocket socket = serverSocket.accept();
                return new BluetoothConnection(socket.getInputStream(), socket.getOutputStream(), socket);
            });
        } catch (IOException e) {
            Log.e(TAG, "createServerSession(): " + e.getMessage());
        }
    }

    @Override
    public void closeServerSession() {
        BluetoothConnection.closeServer();
    }

    /**
     * The game passes the device's name and MAC address, in that order. Discovery slows a
     * connection down, so it stops first.
     */
    @Override
    public void createClientSession(String deviceName, String macAddress) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        adapter.cancelDiscovery();
        BluetoothDevice device = foundBluetoothDevices.containsKey(macAddress)
                ? foundBluetoothDevices.get(macAddress) : adapter.getRemoteDevice(macAddress);
        BluetoothConnection.join(() -> {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothConnection.SERVICE_UUID);
            try {
                socket.connect();
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return new BluetoothConnection(socket.getInputStream(), socket.getOutputStream(), socket);
        });
    }

    @Override
    public void closeClientSession() {
        BluetoothConnection.closeClient();
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void hideKeyboard() {
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * True while the notification permission request is on screen, so that the main menu does not
     * open its advert over it.
     */
    @Override
    public boolean isNeedToShowSendPushDialog() {
        return isPushPermissionRequested;
    }

    /**
     * The listener hears of the soft keyboard through the window insets of the game's view; null
     * stops it.
     */
    @Override
    public void setKeyboardShowListener(KeyboardShowListener keyboardShowListener) {
        this.keyboardShowListener = keyboardShowListener;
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
     * Android asks the user; the adapter's change reaches the game through adapterReceiver.
     */
    @Override
    public void turnOnBluetooth() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * From Android 13 an app may not switch the adapter off itself: the Bluetooth settings open
     * instead.
     */
    @Override
    public void turnOffBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            getBluetoothAdapter().disable();
        }
    }

    @Override
    public boolean isBluetoothEnable() {
        return getBluetoothAdapter().isEnabled();
    }

    /**
     * Name to address of every device that discovery ever found, or null before the first.
     */
    @Override
    public HashMap<String, String> getSavedBtDevices() {
        String saved = AppPreferences.getInstance().getSavedBtDevices();
        if (saved == null) {
            return null;
        }
        JSONObject devices = new JSONObject(saved);
        HashMap<String, String> result = new HashMap<>();
        for (Iterator<String> names = devices.keys(); names.hasNext(); ) {
            String name = names.next();
            result.put(name, devices.getString(name));
        }
        return result;
    }

    /**
     * The name that the user gave the device, or its model.
     */
    @Override
    public String getDeviceName() {
        String name = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }

    /**
     * Android asks the user; the scan mode's change reaches the game through adapterReceiver.
     */
    @Override
    public void makeDiscoverable() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
    }

    /**
     * Starts discovery, or stops the one that runs (the refresh button is also the stop button).
     */
    @Override
    public void startSearchingDevices() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
            Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchStopped());
        } else if (adapter.startDiscovery()) {
            Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchStarted());
        } else {
            Gdx.app.postRunnable(() -> ScreenManager.getInstance().setSearchFailed());
        }
    }

    /**
     * Called each time the device list screen is built: the receivers are registered once, and
     * the permissions that Bluetooth needs are asked for where missing.
     */
    @Override
    public void initBluetoothReceivers() {
        if (searchReceiver == null) {
            searchReceiver = new SearchBroadcastReceiver(BluetoothConnection::deviceFound);
            IntentFilter searchFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            searchFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(searchReceiver, searchFilter);
            IntentFilter adapterFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            adapterFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            registerReceiver(adapterReceiver, adapterFilter);
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.checkPermission(this, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            runOnUiThread(() -> requestPermissions(missing.toArray(new String[0]), BLUETOOTH_PERMISSION_REQUEST));
        }
    }

    @Override
    public void writeBluetoothMessage(String message) {
        BluetoothConnection.write(message);
    }

    @Override
    public void makeVibrate(long milis) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milis);
        }
    }

    /**
     * Asks for the notification permission where Android has one (13 and later) and it is not
     * granted yet.
     */
    @Override
    public void requestPushPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !checkPushPermissionGranted()) {
            isPushPermissionRequested = true;
            runOnUiThread(() -> requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PUSH_PERMISSION_REQUEST));
        }
    }

    @Override
    public boolean checkPushPermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || PermissionUtils.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The push-settings question is due while the app may not show notifications, the first time,
     * and then once every SHOW_PUSH_REQUEST_INTERVAL_MILLIS.
     */
    @Override
    public boolean checkNeedToShowSendPushDialog() {
        AppPreferences preferences = AppPreferences.getInstance();
        return !checkPushEnabled()
                && (!preferences.getIsRequestPushShowed() || System.currentTimeMillis() >= preferences.getShowRequestPushExpire());
    }

    @Override
    public boolean checkPushEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * Asks whether to turn notifications on; OK opens the app's notification settings. The next
     * question is due SHOW_PUSH_REQUEST_INTERVAL_MILLIS later.
     */
    @Override
    public void showPushSettingsDialog() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setIsRequestPushShowed(true);
        preferences.setShowRequestPushExpire(System.currentTimeMillis() + GameConstants.SHOW_PUSH_REQUEST_INTERVAL_MILLIS);

        runOnUiThread(() -> QuestionDialog.create()
                .setMessage(R.string.push_request, R.drawable.notif_image)
                .setPositiveButton(R.string.ok, v -> openNotificationSettings())
                .setNegativeButton(R.string.cancel, null)
                .setCloseVisible(true)
                .show(getFragmentManager(), "push_settings"));
    }

    private void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    @Override
    public boolean checkInternetConnection() {
        return WebClient.checkInternetConnection(this);
    }

    // The websocket for online matches.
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
        Log.d(TAG, "sendTestRequest(" + pathUrl + ")");
    }

    /**
     * ActivityRegistration signs up or in against the server itself, queues the profile screen on
     * the game and finishes.
     */
    @Override
    public void openRegistrationActivity() {
        startActivity(new Intent(this, ActivityRegistration.class));
    }

    @Override
    public void initializeFirebaseApp() {
        Log.d(TAG, "initializeFirebaseApp(): Firebase is a stand-in in this build");
    }

    @Override
    public void logFirebaseEvent(String eventName, Param... params) {
        StringBuilder line = new StringBuilder(eventName);
        for (Param param : params) {
            line.append(' ').append(param.key).append('=').append(param.value);
        }
        Log.d(TAG, "event: " + line);
    }

    @Override
    public void openCustomTabsLink(String urlString) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }

    @Override
    public void copyTextToClipboard(String text) {
        runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
            Toast.makeText(this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Toasts may come from any thread (network callbacks among them).
     */
    @Override
    public void sendToastMessage(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void sendErrorToastMessage(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }

    /**
     * Shares the referral code as text through the app that the user picks.
     */
    @Override
    public void showSharePromoIntent(String text) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_promo))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_descr_1) + " " + text + " " + getString(R.string.share_descr_2));
        if (share.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(share, getString(R.string.select_app)));
        } else {
            sendErrorToastMessage(getString(R.string.no_available_apps));
        }
    }

    /**
     * The store app's page of the game, or the store's web page where no store app is installed.
     */
    @Override
    public void openAppMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Android's id of this app on this device; a random one where the device gives none.
     */
    @Override
    public String initDeviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : UUID.randomUUID().toString();
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
