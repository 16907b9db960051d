/*
 * Calls each Android-facing method of AndroidLauncher the way the game does and checks the effect
 * through Robolectric's shadows: toasts, clipboard, started intents, vibrator, settings,
 * connectivity, locale, window insets and saved Bluetooth devices. Every test launches its own
 * launcher through AndroidTestSupport. Work the launcher posts to the UI thread is reached by
 * idling the main looper or by waiting, and work it hands to the game only by running the render
 * thread.
 */
package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.utils.KeyboardShowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler's Android methods, each called on AndroidLauncher as the game calls it, under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void toastsFromAnotherThreadShowOnTheUiThread() throws InterruptedException {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        // Called off the UI thread, as a network callback would be; the toast still has to appear,
        // so the test polls for it after the thread ends.
        Thread network = new Thread(() -> launcher.sendErrorToastMessage("Server unreachable"));
        network.start();
        network.join();

        AndroidTestSupport.waitFor("the toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Server unreachable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiedCodeIsOnTheClipboardWithAToast() throws InterruptedException {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        launcher.copyTextToClipboard("REF-7Q2X");
        // Idling runs whatever the call posted to the main looper before the clipboard and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("REF-7Q2X", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(launcher.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedCodeGoesThroughAChooserOrToastsWithoutAnApp() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        // No app handles a plain-text send yet, so the launcher shows a toast and starts nothing.
        launcher.showSharePromoIntent("REF-7Q2X");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launcher.getString(R.string.no_available_apps), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Once one app handles ACTION_SEND of text/plain, the share goes through a chooser
        // instead.
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.example.messenger"));
        launcher.showSharePromoIntent("REF-7Q2X");
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The code sits between spaces inside the share text, not alone.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" REF-7Q2X "));
    }

    @Test
    public void theStorePageFallsBackToTheWebWithoutAStoreApp() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        // With activity checks on, starting an intent that no activity resolves fails, so only the
        // web page registered below can open; the test expects the launcher to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + launcher.getPackageName())),
                app("com.example.browser"));

        launcher.openAppMarketPage();

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // The web URL carries the app's package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=com.zalmemex.turnbased.warsteps", opened.getDataString());
    }

    @Test
    public void vibrationLastsTheAskedTime() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        launcher.makeVibrate(500);

        Vibrator vibrator = (Vibrator) launcher.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow records the duration the launcher asked for, 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceNameIsTheOneTheUserGaveOrTheModel() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        // With no device name in the global settings, the model name is used.
        assertEquals(android.os.Build.MODEL, launcher.getDeviceName());

        Settings.Global.putString(launcher.getContentResolver(), Settings.Global.DEVICE_NAME, "Anna's phone");
        assertEquals("Anna's phone", launcher.getDeviceName());
        // The short name is the text before the first space of the device name.
        assertEquals("Anna's", MainGameActivity.getShortDeviceName());
    }

    @Test
    public void connectionCheckFollowsTheActiveNetwork() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        assertTrue(launcher.checkInternetConnection());

        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(launcher.checkInternetConnection());
    }

    @Test
    @Config(qualifiers = "ru")
    public void languageIsTheDevicesLanguage() {
        // The ru qualifier sets the device locale, and its two-letter code comes back.
        assertEquals("ru", AndroidTestSupport.launch().get().getLangSymbol());
    }

    @Test
    public void keyboardListenerHearsTheKeyboardOnTheRenderThread() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        List<String> heard = new ArrayList<>();
        launcher.setKeyboardShowListener(new KeyboardShowListener() {
            @Override
            public void onKeyboardOpened() {
                heard.add("opened");
            }

            @Override
            public void onKeyboardClosed() {
                heard.add("closed");
            }
        });

        // A visible IME inset of 400 at the bottom stands for the keyboard opening.
        ViewCompat.dispatchApplyWindowInsets(((AndroidGraphics) launcher.getGraphics()).getView(), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 400))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build());
        // The listener is called from the render thread, not during the insets dispatch, so
        // nothing is heard until that thread runs.
        assertTrue(heard.isEmpty());
        AndroidTestSupport.runRenderThread(launcher);
        assertEquals(List.of("opened"), heard);

        // With the IME hidden, the closed callback follows on the next render run.
        ViewCompat.dispatchApplyWindowInsets(((AndroidGraphics) launcher.getGraphics()).getView(), new WindowInsetsCompat.Builder()
                .setVisible(WindowInsetsCompat.Type.ime(), false)
                .build());
        AndroidTestSupport.runRenderThread(launcher);
        assertEquals(List.of("opened", "closed"), heard);
    }

    @Test
    public void foundBluetoothDevicesAreSavedForLaterStarts() {
        AndroidLauncher launcher = AndroidTestSupport.launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Before any device is found the saved map is null, not empty.
        assertNull(launcher.getSavedBtDevices());

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Tablet");
        List<BluetoothModel> reported = new ArrayList<>();
        // The receiver is given a callback that collects each reported device.
        new SearchBroadcastReceiver(reported::add).onReceive(launcher,
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));

        // a device without a name, common in discovery, is saved under its address
        new SearchBroadcastReceiver(reported::add).onReceive(launcher, new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")));

        assertEquals("00:11:22:33:44:55", reported.get(0).getDeviceMacAddress());
        assertEquals("66:77:88:99:AA:BB", reported.get(1).getDeviceMacAddress());
        // A new launch reads the saved devices back as name to address, with the unnamed one keyed
        // by its own address.
        AndroidLauncher later = AndroidTestSupport.launch().get();
        assertEquals("00:11:22:33:44:55", later.getSavedBtDevices().get("Tablet"));
        assertEquals("66:77:88:99:AA:BB", later.getSavedBtDevices().get("66:77:88:99:AA:BB"));
    }

    private static ResolveInfo app(String packageName) {
        // A package and an activity name are enough for the shadow package manager to resolve an
        // intent to this entry.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
