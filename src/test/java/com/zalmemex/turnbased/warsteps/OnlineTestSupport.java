package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.TextLoader;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import gameserver.GameServerStandIn;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the game's online classes in this JVM against the game server stand-in: libGDX headless
 * (GdxTestSupport), the game's SQLite file in a temporary folder, and the game's REST client
 * pointed at a stand-in on a free port, trusted through the stand-in's own key store.
 */
public class OnlineTestSupport {

    /** The desktop launcher, keeping the toasts and the clipboard text it is handed. */
    public static class RecordingLauncher extends DesktopLauncher {
        public final List<String> toasts = new CopyOnWriteArrayList<>();
        public volatile String clipboard;
        public volatile String versionName = BuildConfig.VERSION_NAME;

        @Override
        public void sendToastMessage(String text) {
            toasts.add(text);
        }

        @Override
        public void sendErrorToastMessage(String text) {
            toasts.add(text);
        }

        @Override
        public void copyTextToClipboard(String text) {
            clipboard = text;
        }

        @Override
        public String getVersionName() {
            return versionName;
        }
    }

    static final String KEYSTORE = new File(System.getProperty("basedir", "."), GameServerStandIn.DEFAULT_KEYSTORE).getPath();

    private static Path folder;
    private static Files files;

    /**
     * Starts libGDX and the game's facade with this launcher, and moves the game's local storage,
     * where DatabaseHelper keeps WarSteps.db, into a new temporary folder. The soldier names are
     * loaded as LoadingScreen does, since a new database gets two soldiers named from them.
     */
    public static void startGame(RecordingLauncher launcher) throws IOException {
        GdxTestSupport.startGdx();
        Gdx.app.setLogLevel(Application.LOG_ERROR);
        folder = java.nio.file.Files.createTempDirectory("warsteps-online");
        files = Gdx.files;
        String localPath = folder.toString() + File.separator;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getLocalStoragePath")) {
                        return localPath;
                    }
                    try {
                        return method.invoke(files, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        new MainGameActivity(launcher);
        GameAssetManager assets = GameAssetManager.getInstance();
        assets.init_new();
        assets.load("names/names_rus.txt", Text.class, new TextLoader.TextParameter());
        assets.load("names/names_eng.txt", Text.class, new TextLoader.TextParameter());
        assets.finishLoading();
        GameConstants.initSoldierNames();
        GameConstants.ANDROID_DEVICE_ID = "online-test-device";
    }

    /** Closes the database, gives libGDX its own files back and deletes the temporary folder. */
    public static void stopGame() throws IOException {
        DataProviderSQLite.closeConnection();
        Gdx.files = files;
        try (var walk = java.nio.file.Files.walk(folder)) {
            walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /**
     * Starts a stand-in on a free port that accepts clients from the game's own version on, and
     * points the game's REST client at it, as the warsteps.server setting does.
     */
    public static GameServerStandIn startServer() throws IOException, GeneralSecurityException {
        GameServerStandIn server = new GameServerStandIn(0, BuildConfig.VERSION_NAME, KEYSTORE,
                GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        server.start();
        System.setProperty("warsteps.server", "https://localhost:" + server.getPort());
        MainGameActivity.initRetrofitClient();
        return server;
    }

    /** Subscribes to a controller's subject, makes the request and waits for the one reply. */
    public static <T> T reply(PublishSubject<T> subject, Runnable request) {
        TestObserver<T> observer = subject.test();
        request.run();
        observer.awaitCount(1);
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    /** Waits up to five seconds for what a request without a reply subject has done. */
    public static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
