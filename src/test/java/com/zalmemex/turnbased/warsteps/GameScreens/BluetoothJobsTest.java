/*
 * Plays Bluetooth matches between the desktop game and a rival built inside the test, over the
 * loopback adapter. The tests run in name order because each one picks up where the last left off.
 * The static fields carry that state: rival is the open link, and hostedModel and hostedPositions
 * are captured while the game hosts in b_ and replayed in d_ when the game joins. Peer reads
 * '$'-framed messages on its own thread into a queue that next() consumes, and send() builds its
 * messages on the render thread with the game's own ScreenManager builders.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.act;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.endTurn;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.soldier;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.tapEndTurnButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalAgreement;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.SelectBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.SelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.SelectScroll;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothMainScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionAwaitScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionCreateScreen;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import bluetooth.LoopbackBluetooth;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth matches in one start of the desktop game, on the desktop's loopback
 * stand-in of the adapter. The other device is a second stand-in adapter in the test, whose
 * messages the game's own builders make: it is found by the game's search, joins the game's
 * session, plays it to its end, then hosts a session that the game joins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothJobsTest {
    /**
     * Started once in launch(), shared by every test, and ended in stop().
     */
    private static DesktopGame game;
    private static LoopbackBluetooth rivalAdapter;
    private static LoopbackBluetooth.Listening rivalHost;
    /**
     * Replaced by each connect or accept, and used by later tests too: e_ closes the link that d_
     * opened.
     */
    private static Peer rival;
    /**
     * The session model and the soldiers' places that the game sent as host, offered back when
     * the game joins.
     */
    private static String hostedModel;
    private static String hostedPositions;

    @BeforeClass
    public static void launch() throws Exception {
        // The stand-in's list of hosts, for this test's adapters alone.
        File temp = new File("bluetooth-tmp").getAbsoluteFile();
        temp.mkdirs();
        // Set before the rival adapter is made and before the game starts, so both are created
        // after the change.
        System.setProperty("java.io.tmpdir", temp.getPath());
        rivalAdapter = new LoopbackBluetooth();
        // The game reaches the main menu before the rival becomes discoverable and listens under
        // the name that a_ expects in the search results.
        game = DesktopGame.startFreshAtMainMenu();
        rivalAdapter.setEnabled(true);
        rivalAdapter.setDiscoverable(true);
        rivalHost = rivalAdapter.listen("Rival phone");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The listening socket stays open across the tests because d_ accepts on it, so it is
        // closed only here.
        rivalHost.close();
        game.stop();
    }

    @Test
    public void a_theSwitchTurnsBluetoothOnAndTheSearchFindsTheRival() throws Exception {
        BluetoothMainScreen screen = openBluetoothScreen();
        Button bluetooth = DesktopGame.field(screen, "bluetoothButton");
        // Bluetooth starts off. Three taps turn it on, off and on again, so the search below runs
        // with it on, and both the launcher's state and the button's check follow each tap.
        assertFalse(game.isBluetoothEnable());
        game.tap(bluetooth);
        assertTrue(game.isBluetoothEnable());
        assertTrue(bluetooth.getChecked());
        game.tap(bluetooth);
        assertFalse(game.isBluetoothEnable());
        assertFalse(bluetooth.getChecked());
        game.tap(bluetooth);

        game.tap((Button) DesktopGame.field(screen, "refreshButton"));
        // The tap sets the flag and the end of the search clears it. waitFor polls it on the
        // render thread for up to 30 s.
        assertTrue(DesktopGame.field(screen, "isSearchingSession"));
        game.waitFor(() -> !(Boolean) DesktopGame.field(screen, "isSearchingSession"));
        List<SelectItem> rows = rows(screen);
        assertEquals(1, rows.size());
        assertEquals("Rival phone", rows.get(0).getBluetoothModel().getName());
        assertTrue(rows.get(0).getBluetoothModel().getDeviceMacAddress().startsWith("127.0.0.1:"));
        // x = 100 lies inside the list, and y is the row's middle: a top of 600 and a bottom of
        // 500 give 550.
        game.tap(100, (rows.get(0).getTopY() + rows.get(0).getBottomY()) / 2);
        assertTrue(DesktopGame.field(screen, "isSessionSelected"));
    }

    @Test
    public void b_theRivalJoinsTheGamesSessionLeavesComesBackAndTheMatchStarts() throws Exception {
        BluetoothMainScreen screen = game.waitForScreen(BluetoothMainScreen.class);
        game.tap((MenuButton) DesktopGame.field(screen, "newSessionButton"));
        SessionCreateScreen create = game.waitForScreen(SessionCreateScreen.class);
        // Opening the create screen makes the device discoverable, which rivalAdapter.discover()
        // below needs.
        assertTrue(ScreenManager.getInstance().getIsDeviceDiscoverable());
        Object params = DesktopGame.field(create, "sessionParamList");
        // Each minus tap lowers soldiersCurrent by one, read on the render thread, until one
        // soldier is left. The offered model below checks that this count arrived.
        while (game.call(() -> (Integer) DesktopGame.field(params, "soldiersCurrent")) > 1) {
            game.tap((Button) DesktopGame.field(params, "minusSoldierButton"));
        }
        game.tap((MenuButton) DesktopGame.field(create, "createButton"));
        SessionAwaitScreen await = game.waitForScreen(SessionAwaitScreen.class);

        // The rival finds the host, gets its session, and goes back before the match starts.
        Map<String, String> hosts = rivalAdapter.discover();
        // discover() maps addresses to names, and exactly one host, named as the game's device,
        // must be found.
        assertEquals(List.of(game.getDeviceName()), List.copyOf(hosts.values()));
        String address = hosts.keySet().iterator().next();
        rival = new Peer(rivalAdapter.connect(address));
        // The first message after connecting is the session model, type 1, sent by the game as
        // server.
        SessionModel offered = new Json().fromJson(SessionModel.class, rival.next(1).get("msg_data"));
        assertTrue(offered.getIsDeviceServer());
        assertEquals(1, offered.getSoldiersListP2().size());
        rival.send(() -> ScreenManager.getInstance().getJsonClientConnectedMsg("Rival"));
        awaitLabel(await, "playerNameLabel2", "Rival");
        // The name "null" is the rival leaving. The label falls back to the not-connected text and
        // the flag clears.
        rival.send(() -> ScreenManager.getInstance().getJsonClientConnectedMsg("null"));
        rival.close();
        awaitLabel(await, "playerNameLabel2", MainGameActivity.getString("notConnected"));
        assertFalse(DesktopGame.field(await, "isClientConnected"));

        // It comes back; the host starts the match and sends the soldiers' places.
        rival = new Peer(rivalAdapter.connect(address));
        // Its raw text is kept so that d_ can offer it back.
        rival.next(1);
        hostedModel = rival.lastText;
        rival.send(() -> ScreenManager.getInstance().getJsonClientConnectedMsg("Rival"));
        awaitLabel(await, "playerNameLabel2", "Rival");
        game.tap((MenuButton) DesktopGame.field(await, "startButton"));
        // Start sends type 6 with "true" before the level opens. Type 7, the soldiers' places,
        // follows once it has opened.
        assertEquals("true", rival.next(6).get("msg_data"));
        game.waitForScreen(LevelScreenMultiplayer.class);
        rival.next(7);
        hostedPositions = rival.lastText;
        assertTrue(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer());
        assertTrue(game.call(LevelScreenMultiplayer::getP1TurnInProcess));
    }

    @Test
    public void c_theTurnsGoBackAndForthAndTheMatchEndsForBoth() throws Exception {
        Soldier enemy = soldier(game, 2);
        // A steps action toward that soldier's position reaches the rival as a type 3 turn package
        // with the state GO_TO_TARGET.
        act(game, game.call(enemy::getPosition), "steps_action");
        assertEquals("GO_TO_TARGET", new Json().fromJson(TurnPackage.class, rival.next(3).get("msg_data")).getSoldierState());
        endTurn(game);
        // Ending the turn sends type 4 with "1" and takes the turn from the game.
        assertEquals("1", rival.next(4).get("msg_data"));
        assertFalse(game.call(LevelScreenMultiplayer::getP1TurnInProcess));
        // In the rival's turn the hidden end-turn button asks nothing.
        tapEndTurnButton(game);
        assertFalse(game.call(() -> DesktopGame.<ModalAgreement>staticField(GraphicInterface.class, "modalAgreement").isShowing()));

        // An action-end message for player 2 gives the turn back, and waitFor polls until it has.
        rival.send(() -> ScreenManager.getInstance().getJsonActionEndMsg(2));
        game.waitFor(LevelScreenMultiplayer::getP1TurnInProcess);

        // The rival gives up: the game has won, says so, and closes the link.
        rival.send(() -> ScreenManager.getInstance().getJsonGameEndMsg(true));
        game.waitFor(GraphicInterface::getIsWinMenuOpen);
        // The game answers the rival's give-up with type 10 carrying "false". It then closes the
        // socket, which ends the Peer's reader.
        assertEquals("false", rival.next(10).get("msg_data"));
        rival.awaitEnd();
        game.tap((MenuButton) DesktopGame.field(DesktopGame.staticField(GraphicInterface.class, "winMenu"), "rightButton"));
        game.waitForScreen(MainMenuScreen.class);
    }

    @Test
    public void d_theGameJoinsTheRivalsSessionAndPlaysAsItsClient() throws Exception {
        BluetoothMainScreen screen = openBluetoothScreen();
        game.tap((Button) DesktopGame.field(screen, "refreshButton"));
        // Waits on the live list rather than on rows(), as the rival's row appears only once the
        // search reaches it.
        game.waitFor(() -> items(screen).size() == 1);
        SelectItem row = rows(screen).get(0);
        game.tap(100, (row.getTopY() + row.getBottomY()) / 2);
        game.tap((MenuButton) DesktopGame.field(screen, "joinButton"));

        // Blocks until the game connects after Join.
        rival = new Peer(rivalHost.accept());
        // Already a complete message, so it is sent as it is, with no builder.
        rival.sendRaw(hostedModel);
        SessionAwaitScreen await = game.waitForScreen(SessionAwaitScreen.class);
        // On joining, the game sends its short device name as type 5 and shows it as the second
        // player.
        assertEquals(MainGameActivity.getShortDeviceName(), rival.next(5).get("msg_data"));
        assertEquals(MainGameActivity.getShortDeviceName(), ((Label) DesktopGame.field(await, "playerNameLabel2")).getText().toString());

        rival.send(() -> ScreenManager.getInstance().getJsonSessionStartMsg());
        game.waitForScreen(LoadingLevelScreen.class);
        // Replays the places captured in b_ while the loading screen waits for them.
        rival.sendRaw(hostedPositions);
        game.waitForScreen(LevelScreenMultiplayer.class);
        assertFalse(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer());
        // As client, the game does not move first; the rival's action-end for player 1 hands it
        // the turn.
        assertFalse(game.call(LevelScreenMultiplayer::getP2TurnInProcess));

        rival.send(() -> ScreenManager.getInstance().getJsonActionEndMsg(1));
        game.waitFor(LevelScreenMultiplayer::getP2TurnInProcess);
    }

    @Test
    public void e_aLinkThatEndsMidMatchTakesTheClientBackToTheMenu() throws Exception {
        // Closes the link that d_ opened while its match is still running.
        rival.close();
        game.waitForScreen(MainMenuScreen.class);
        assertTrue(game.toasts.contains("Session server has been disconnected !"));
    }

    @Test
    public void f_aDeviceFoundWhileTheListIsScrolledDownLeavesTheScrollWhereTheListStands() throws Exception {
        BluetoothMainScreen screen = openBluetoothScreen();
        SelectBlock list = DesktopGame.field(screen, "selectBluetoothList");
        // Adds devices 0, 1, 2 and so on, one at a time, until the list can scroll. Each found()
        // waits for its own row.
        for (int i = 0; !game.call(list::isScrollable); i++) {
            found(screen, i);
        }
        found(screen, 98);
        game.call(() -> {
            // Scrolls the list by 30 units on the render thread before one more device arrives, so
            // the checks below see whether the added row kept that offset.
            list.moveLevelListY(-30);
            return null;
        });
        found(screen, 99);
        // The scroll's distance from the top, over its ratio, is the block's height and the
        // distance the list is scrolled.
        SelectScroll scroll = DesktopGame.field(list, "selectLevelScroll");
        float topY = list.getTopPosY();
        float scrolled = game.call(() -> items(screen).get(0).getTopY()) - topY;
        assertEquals(30, scrolled, 0.01f);
        // For example, a blockHeight of 400 with 30 scrolled requires topY minus the scroll's
        // position to equal 430 times the scroll ratio.
        assertEquals((float) DesktopGame.field(list, "blockHeight") + scrolled, (topY - scroll.getPosY()) / scroll.getScrollRatio(), 0.01f);
    }

    private static void found(BluetoothMainScreen screen, int number) throws Exception {
        int count = rows(screen).size();
        game.call(() -> {
            // Number n gives the address 10.0.0.n and the name Phone n, so each row differs from
            // the others.
            screen.addSearchedDevice(new BluetoothModel(number, "10.0.0." + number, "Phone " + number));
            return null;
        });
        // Waits until the row count rises above the count read before, so each call returns only
        // once its device is listed.
        game.waitFor(() -> items(screen).size() > count);
    }

    // ------------------------------------------------------------------ the other device

    /**
     * The rival's end of a link: messages framed as the launchers frame them, read on a thread of
     * its own.
     */
    static final class Peer {
        final Socket socket;
        /**
         * Filled by reader and drained by next(); the blocking queue lets the test thread wait
         * without polling.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final Thread reader;
        /** The text of the last message that next() took. */
        String lastText;

        Peer(Socket socket) {
            this.socket = socket;
            reader = new Thread(() -> {
                try {
                    InputStream input = socket.getInputStream();
                    ByteArrayOutputStream message = new ByteArrayOutputStream();
                    // Each '$' ends one message, and the bytes before it are decoded as UTF-8.
                    // Bytes left after the last '$' when the stream ends are dropped.
                    for (int b; (b = input.read()) != -1; ) {
                        if (b == '$') {
                            received.add(message.toString(StandardCharsets.UTF_8));
                            message.reset();
                        } else {
                            message.write(b);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }, "rival");
            reader.start();
        }

        /**
         * Waits for the next message, which must be of this type; the further actions of an
         * action that was already seen are passed over.
         */
        @SuppressWarnings("unchecked")
        Map<String, String> next(int type) throws InterruptedException {
            while (true) {
                // After 30 s of silence lastText is null, which gives an empty map, so the
                // assertion below fails on a missing type.
                lastText = received.poll(30, TimeUnit.SECONDS);
                Map<String, String> message = lastText == null ? Map.of() : new Json().fromJson(HashMap.class, lastText);
                // For example, next(4) passes over any pending type 3 messages before it takes the
                // end-turn one.
                if (type != 3 && "3".equals(message.get("msg_type"))) {
                    continue;
                }
                assertEquals(String.valueOf(type), message.get("msg_type"));
                return message;
            }
        }

        void send(Callable<String> builder) throws Exception {
            // The builder runs on the render thread because it reads the game's ScreenManager.
            sendRaw(game.call(builder));
        }

        void sendRaw(String message) throws IOException {
            // Appends the '$' frame end, matching what the reader splits on.
            socket.getOutputStream().write((message + "$").getBytes(StandardCharsets.UTF_8));
        }

        /** Waits until the game has closed the link. */
        void awaitEnd() throws InterruptedException {
            reader.join(10_000);
            // Fails if the game still holds the link 10 s later.
            assertFalse(reader.isAlive());
        }

        void close() throws IOException {
            socket.close();
        }
    }

    // ------------------------------------------------------------------ the game's screens

    private static BluetoothMainScreen openBluetoothScreen() throws Exception {
        // Both Bluetooth paths start from the main menu: Play offline, then the type screen's
        // Bluetooth button.
        game.tapMainMenuButton("playOffline");
        MultiplayerTypeScreen type = game.waitForScreen(MultiplayerTypeScreen.class);
        game.tap((Button) DesktopGame.field(type, "bluetoothButton"));
        return game.waitForScreen(BluetoothMainScreen.class);
    }

    private static List<SelectItem> rows(BluetoothMainScreen screen) throws Exception {
        // Copies on the render thread, so the test thread reads a list that the game cannot change
        // under it.
        return game.call(() -> List.copyOf(items(screen)));
    }

    /** The device list's rows, read on the render thread. */
    private static List<SelectItem> items(BluetoothMainScreen screen) throws ReflectiveOperationException {
        return DesktopGame.field(DesktopGame.field(DesktopGame.field(screen, "selectBluetoothList"), "selectLevelList"), "levelItems");
    }

    private static void awaitLabel(Object screen, String name, String text) throws Exception {
        // Reads the label's text on the render thread until it matches, and fails after waitFor's
        // 30 s.
        game.waitFor(() -> ((Label) DesktopGame.field(screen, name)).getText().toString().equals(text));
    }

    // ------------------------------------------------------------------ the match
    /** The end-turn button and the question's yes. */
}
