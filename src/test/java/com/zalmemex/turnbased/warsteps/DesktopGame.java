package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs the real desktop start (DesktopLauncher's handler and window, LWJGL3 under
 * Xvfb) on its own thread and drives the game from the test thread through the game's own input
 * handling. The working directory is surefire's (target/desktop-run), where the game keeps its
 * database; the links and toasts that the launcher is asked for are recorded.
 */
public class DesktopGame extends DesktopLauncher {
    public final List<String> links = new CopyOnWriteArrayList<>();
    public final List<String> toasts = new CopyOnWriteArrayList<>();
    private Thread thread;

    /** A first launch: no database and no stored preferences. */
    public static DesktopGame startFresh() throws IOException {
        new File("WarSteps.db").delete();
        deleteTree(Paths.get(".prefs"));
        return start();
    }

    /** A first launch taken to the main menu: the user picks the blue team on the team screen. */
    public static DesktopGame startFreshAtMainMenu() throws Exception {
        DesktopGame game = startFresh();
        game.waitForScreen(com.zalmemex.turnbased.warsteps.GameScreens.SelectTeamScreen.class);
        game.tap(GameConstants.SCREEN_WIDTH_PX / 4f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        game.waitForScreen(com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen.class);
        return game;
    }

    /** Starts the game as a user does, keeping whatever an earlier run stored. */
    public static DesktopGame start() throws IOException {
        // The desktop reads its logo frames from this folder relative to the working directory.
        Path frames = Paths.get(System.getProperty("basedir", ".."), "core/assets/logoframes/logo");
        Path target = Paths.get("core/assets/logoframes/logo");
        Files.createDirectories(target);
        try (var list = Files.list(frames)) {
            for (Path frame : (Iterable<Path>) list::iterator) {
                Files.copy(frame, target.resolve(frame.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        DesktopGame game = new DesktopGame();
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.configuration();
        config.setPreferencesConfig(new File(".prefs").getAbsolutePath(), com.badlogic.gdx.Files.FileType.Absolute);
        game.thread = new Thread(() -> new Lwjgl3Application(game.createGame(), config), "desktop-game");
        game.thread.start();
        return game;
    }

    /** When set, the launcher reports this instead of whether the machine is online. */
    public volatile Boolean internetConnection;

    @Override
    public boolean checkInternetConnection() {
        return internetConnection != null ? internetConnection : super.checkInternetConnection();
    }

    @Override
    public void openCustomTabsLink(String urlString) {
        links.add(urlString);
    }

    @Override
    public void sendToastMessage(String text) {
        toasts.add(text);
        super.sendToastMessage(text);
    }

    @Override
    public void sendErrorToastMessage(String text) {
        toasts.add(text);
        super.sendErrorToastMessage(text);
    }

    /** Runs the call on the render thread between two frames and returns its result. */
    public <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public Object currentScreen() throws Exception {
        return call(() -> ScreenManager.getInstance().getGame().getScreenManager().getCurrentScreen());
    }

    /** Waits until the screen of the given class is shown, and returns it. */
    public <S> S waitForScreen(Class<S> screenClass) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && ScreenManager.getInstance().getGame() != null) {
                Object screen = currentScreen();
                if (screenClass.isInstance(screen)) {
                    // A few frames, so that the screen has drawn and its transition ended.
                    Thread.sleep(500);
                    return screenClass.cast(screen);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown: " + screenClass.getSimpleName() + ", current: "
                + (Gdx.app == null ? null : currentScreen()));
    }

    /** A tap at a point of the game's drawing (origin bottom left), through the current input processor. */
    public void tap(float x, float y) throws Exception {
        call(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int screenX = (int) x;
            int screenY = (int) (GameConstants.SCREEN_HEIGHT_PX - y);
            input.touchDown(screenX, screenY, 0, 0);
            input.touchUp(screenX, screenY, 0, 0);
            return null;
        });
        Thread.sleep(300);
    }

    /** A tap in the middle of one of the game's menu buttons. */
    public void tap(com.zalmemex.turnbased.warsteps.GUIElements.MenuButton button) throws Exception {
        tap(button.getXpos() + button.getFullWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    /** A tap in the middle of one of the game's buttons. */
    public void tap(com.zalmemex.turnbased.warsteps.GUIElements.Button button) throws Exception {
        tap(button.getXpos() + button.getWidth() / 2, button.getYpos() + button.getHeight() / 2);
    }

    /**
     * On the main menu, a tap on its button of that name. The advert for online play, which the
     * menu shows half a second after it opens, is closed first.
     */
    public void tapMainMenuButton(String name) throws Exception {
        com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen menu =
                waitForScreen(com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen.class);
        Thread.sleep(700);
        com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalMultiplayerAdvert advert = field(menu, "modalMultiplayerAdvert");
        if (advert.isShow()) {
            tap((com.zalmemex.turnbased.warsteps.GUIElements.Button) field(advert, "closeButton"));
            Thread.sleep(300);
        }
        for (com.zalmemex.turnbased.warsteps.GUIElements.MenuButton button
                : DesktopGame.<List<com.zalmemex.turnbased.warsteps.GUIElements.MenuButton>>field(menu, "menu_buttons_list")) {
            if (button.getName().equals(name)) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("no menu button " + name);
    }

    /** Waits up to 30 s for the condition, read on the render thread, then lets a frame or two pass. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(200);
        }
        Thread.sleep(300);
    }

    @SuppressWarnings("unchecked")
    public static <T> T staticField(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /** Reads a field of the game's own objects, which keep their parts in private fields. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until the application has ended, as after the exit dialog. */
    public void awaitExit() throws InterruptedException {
        thread.join(60_000);
        if (thread.isAlive()) {
            throw new AssertionError("the game did not exit");
        }
    }

    public void stop() throws Exception {
        if (thread.isAlive()) {
            Gdx.app.postRunnable(() -> Gdx.app.exit());
            awaitExit();
        }
    }

    /**
     * A later start in the same JVM, after the previous application has ended: returns once the
     * new application has replaced the ended one, so that call() reaches the new one.
     */
    public static DesktopGame startAgain() throws Exception {
        com.badlogic.gdx.Application ended = Gdx.app;
        DesktopGame game = start();
        long end = System.currentTimeMillis() + 60_000;
        while (Gdx.app == ended) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start again");
            }
            Thread.sleep(50);
        }
        return game;
    }

    /** A key pressed and released through the current input processor, as from the keyboard. */
    public void key(int keycode) throws Exception {
        call(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.keyDown(keycode);
            input.keyUp(keycode);
            return null;
        });
        Thread.sleep(300);
    }

    private volatile Throwable failure;

    /** From here on, an exception that ends the game's thread is printed and kept for awaitCleanExit(). */
    public void watchFailures() {
        thread.setUncaughtExceptionHandler((t, e) -> {
            failure = e;
            e.printStackTrace();
        });
    }

    /** Waits until the application has ended, and fails if an exception ended it (see watchFailures()). */
    public void awaitCleanExit() throws InterruptedException {
        awaitExit();
        if (failure != null) {
            throw new AssertionError("the game ended with an exception", failure);
        }
    }

    /** Characters typed through the current input processor, as from the keyboard ('\b' deletes one). */
    public void type(String text) throws Exception {
        call(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            for (char character : text.toCharArray()) {
                input.keyTyped(character);
            }
            return null;
        });
        Thread.sleep(100);
    }

    /** Steps of the mouse wheel (positive: scrolling down) through the current input processor. */
    public void scroll(float amountY) throws Exception {
        call(() -> Gdx.input.getInputProcessor().scrolled(0, amountY));
        Thread.sleep(50);
    }

    /** While set, the launcher reports this version name instead of the build's. */
    public volatile String versionName;

    @Override
    public String getVersionName() {
        return versionName != null ? versionName : super.getVersionName();
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (var walk = Files.walk(path)) {
                walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
