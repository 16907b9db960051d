package com.zalmemex.turnbased.warsteps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.badlogic.gdx.utils.Array;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.TextLoader;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import gameserver.GameServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

/**
 * Test support for the Android side under Robolectric: starts AndroidLauncher as Android starts
 * it. Robolectric has no GL surface, so the game's create() and its loading screen never run; the
 * steps of theirs that the Android jobs rest on are taken here (see startGame), and the runnables
 * that the Android code posts to the game are run by runRenderThread.
 */
final class AndroidTestSupport {
    private static boolean gameStarted = false;

    /**
     * Retrofit picks its platform once, by the VM's name. On a device, a Dalvik VM, it hands the
     * replies to the main thread, where ActivityRegistration's observers touch its views; on this
     * VM it would answer on OkHttp's threads. So the name is Android's while Retrofit picks.
     */
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AndroidTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AndroidTestSupport() {
    }

    /**
     * Android creates the manifest's content providers when the app's process starts (Picasso
     * takes its context from its own); Robolectric leaves that to the test.
     */
    @SuppressWarnings("unchecked")
    static void createContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    static ActivityController<AndroidLauncher> launch() {
        return Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    /**
     * Launches the game and takes, in their order, the steps of the game's start that run on the
     * render thread: the mobile flag (the launcher's create()), the device id (MainGameActivity's
     * create()), then LoadingScreen's: the soldier names that the new database is seeded with, the
     * language and its text bundle, the stored token and the REST client, which takes its address
     * from the warsteps.server setting.
     */
    static AndroidLauncher startGame() {
        AndroidLauncher launcher = launch().get();
        gameStarted = true;
        GameConstants.IS_MOBILE_PLATFORM = true;
        GameConstants.ANDROID_DEVICE_ID = launcher.initDeviceId();

        GameAssetManager assets = GameAssetManager.getInstance();
        assets.init_new();
        assets.load("names/names_rus.txt", Text.class, new TextLoader.TextParameter());
        assets.load("names/names_eng.txt", Text.class, new TextLoader.TextParameter());
        assets.finishLoading();
        GameConstants.initSoldierNames();
        GameConstants.LANG = launcher.getLangSymbol();
        MainGameActivity.changeLanguage(GameConstants.LANG);
        GameConstants.AUTH_TOKEN = new AuthController().getJwtToken();
        MainGameActivity.initRetrofitClient();
        return launcher;
    }

    /**
     * Starts the game server stand-in on a free port and points the game at it as the README's
     * settings do: the warsteps.server address (read when the game makes its REST client) and the
     * stand-in's key store as the trust store.
     */
    static GameServerStandIn startServer() throws IOException, GeneralSecurityException {
        String keystore = new File(System.getProperty("basedir", "."), GameServerStandIn.DEFAULT_KEYSTORE).getPath();
        GameServerStandIn server = new GameServerStandIn(0, BuildConfig.VERSION_NAME, keystore,
                GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        server.start();
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        System.setProperty("warsteps.server", "https://localhost:" + server.getPort());
        return server;
    }

    /**
     * Runs what the Android code posted to the game, as libGDX's render thread does each frame.
     */
    static void runRenderThread(AndroidLauncher launcher) {
        Array<Runnable> posted;
        synchronized (launcher.getRunnables()) {
            posted = new Array<>(launcher.getRunnables());
            launcher.getRunnables().clear();
        }
        for (Runnable runnable : posted) {
            runnable.run();
        }
    }

    /**
     * Lets the main thread run what network callbacks and toasts post to it, until the condition
     * holds.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * After each test; acts after those that started the game. The tests of a class share one
     * process, and with it the game's database, which the game creates once a process: the stored
     * token is dropped, so that each test starts signed out, and the connection closed.
     */
    static void stopGame() {
        if (gameStarted) {
            gameStarted = false;
            new DataProviderSQLite().deleteJwtToken();
            DataProviderSQLite.closeConnection();
        }
    }
}
