/*
 * Plays online matches through the game's websocket against a local GameServerStandIn, with one
 * desktop game as the player and Rival objects as further websocket clients. signIn starts the
 * server on a free pair of ports, points the game at it through system properties, registers the
 * player with a chosen boost, signs the game in and opens the profile. The tests run in name order
 * and share the game, the server and the current rival, and test b saves the session model and the
 * soldier places that test d plays again. Each rival sends messages built by the game's
 * ScreenManager on the game thread, carrying the rival's own token, and waits for replies by
 * msg_type. The match steps tap the level through MultiplayerLevelDriver and wait until it
 * settles.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.act;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.endTurn;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.soldier;
import static com.zalmemex.turnbased.warsteps.GameScreens.MultiplayerLevelDriver.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.DesktopGame;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionAwaitScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionCreateScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionPreconnectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionSelect.SessionSelectItem;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.WebSessionSelectScreenExtended;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ProfileScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostItem;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.Stats;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.websockets.WebSocketController;

import com.google.gson.JsonObject;

import gameserver.GameServerStandIn;
import gameserver.GameServerState;
import io.reactivex.rxjava3.observers.TestObserver;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online matches over the websocket in one start of the desktop game, signed in to
 * the game server stand-in: from the profile the player browses the sessions, hosts one, plays
 * it to its result and joins another player's. The other players are further clients of the
 * stand-in's websocket, each with an account of its own, whose messages the game's own builders
 * make.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMatchJobsTest {
    /**
     * Started in signIn and stopped in stop, after the game.
     */
    private static GameServerStandIn server;
    private static DesktopGame game;
    /**
     * Set in test a and used by b, c, d, f and g; test d closes it, so test e signs in a new Rival
     * under the same name.
     */
    private static Rival rival;
    /** The player's session as its guest got it, and its soldiers' places, played again as the guest. */
    private static String playedModel;
    /**
     * The message the rival received when the match in test b started; test d sends a copy of it
     * back under the new session's id.
     */
    private static JSONObject playedPositions;

    @BeforeClass
    public static void signIn() throws Exception {
        // The server is given only the first port of the pair; freePortPair also checks that the
        // port after it is free.
        int port = freePortPair();
        // The keystore is found relative to the basedir system property, or to the parent
        // directory when that property is not set.
        String keystore = new File(System.getProperty("basedir", ".."), GameServerStandIn.DEFAULT_KEYSTORE).getPath();
        server = new GameServerStandIn(port, null, keystore, GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        server.start();
        // These properties send the game to the local server, and they make the JSSE trust store
        // the same keystore the server uses, so the HTTPS and wss connections accept its
        // certificate.
        System.setProperty("warsteps.server", "https://localhost:" + port);
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", GameServerStandIn.DEFAULT_KEYSTORE_PASSWORD);
        // The player owns a boost from a promo code and has chosen it for its online sessions.
        register("player", "BOOSTPACK");
        GameServerState state = server.getState();
        // The boost is chosen on the account before the game starts, and test c waits for it to
        // show up in the HUD.
        state.selectBoost(state.account("player"), "BOOST_AIM");

        game = DesktopGame.startFresh();
        game.waitForScreen(SelectTeamScreen.class);
        // Tapping the left half answers the team question, as in MenuJobsTest, which leads to the
        // main menu.
        game.tap(GameConstants.SCREEN_WIDTH_PX / 4f, GameConstants.SCREEN_HEIGHT_PX / 2f);
        game.waitForScreen(MainMenuScreen.class);
        // Signed in as SigningScreen does it: the game's sign-in request, and the token kept.
        AuthController auth = game.call(AuthController::new);
        // The observer is attached before signinUser is called, so the reply the subject emits is
        // recorded.
        TestObserver<MyResponse<JwtResponseModel, ErrorApi>> reply = auth.getSiginSubject().test();
        auth.signinUser("player", "secret");
        // Blocks until the reply arrives or the observer's wait runs out.
        reply.awaitCount(1);
        // The token is stored on the game thread; the lambda returns null only because game.call
        // takes a Callable.
        game.call(() -> {
            auth.saveJwtToken(reply.values().get(0).getResult());
            return null;
        });
        // Every test after this one starts from the profile or from a screen that the previous
        // test left open.
        openProfile();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
        server.stop();
    }

    @Test
    public void a_theSessionListShowsTheOpenSessionsAndFollowsTheirChanges() throws Exception {
        // Kept in the static field, because later tests reuse this rival's socket and pending
        // messages.
        rival = new Rival("rival");
        // host returns the session id from the server's reply.
        int first = rival.host(rivalModel());

        WebSessionSelectScreenExtended list = openSessionList();
        // Each row reads name|map|players|join or running; see rows.
        assertEquals("[rivalNick|Plate|1/2|join]", rows(list).toString());

        // A guest arrives at the first session; the second player hosts one more; the first goes.
        Rival guest = new Rival("guest");
        // The guest joins and then sends the connected message; the host then gets a message whose
        // data is the guest's nickname.
        guest.join(first);
        guest.send(() -> ScreenManager.getInstance().getJsonWebClientConnectedMsg(first));
        assertEquals("guestNick", rival.next(7).getString("msg_data"));
        // awaitRows polls, because the list changes only when the game handles the server's
        // broadcast.
        awaitRows(list, "[rivalNick|Plate|2/2|running]");
        Rival other = new Rival("other");
        int second = other.host(rivalModel());
        awaitRows(list, "[rivalNick|Plate|2/2|running, otherNick|Plate|1/2|join]");
        // The host leaves with its flag set to true, which removes the session from the list and
        // sends the guest a message of type 11.
        rival.send(() -> ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(first, true));
        awaitRows(list, "[otherNick|Plate|1/2|join]");
        assertEquals(11, guest.next(11).getInt("msg_type"));

        other.send(() -> ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(second, true));
        awaitRows(list, "[]");
        // Only the first rival stays connected, for test b.
        guest.close();
        other.close();
    }

    @Test
    public void b_thePlayersSessionIsJoinedByTheRivalAndStartsForBoth() throws Exception {
        // The session list is still open from test a.
        WebSessionSelectScreenExtended list = game.waitForScreen(WebSessionSelectScreenExtended.class);
        // The rival asks for the session list and waits for the reply before the player creates a
        // session; next also takes the reply out of the pending messages.
        rival.send(() -> ScreenManager.getInstance().getJsonWebRequestServerSessionsMsg());
        rival.next(15);
        game.tap((MenuButton) DesktopGame.field(list, "newSessionButton"));
        SessionCreateScreen create = game.waitForScreen(SessionCreateScreen.class);
        Object params = DesktopGame.field(create, "sessionParamList");
        // The count is read again on the game thread after each tap, and the minus button is
        // tapped until one soldier remains.
        while (game.call(() -> (Integer) DesktopGame.field(params, "soldiersCurrent")) > 1) {
            game.tap((Button) DesktopGame.field(params, "minusSoldierButton"));
        }
        game.tap((MenuButton) DesktopGame.field(create, "createButton"));
        SessionAwaitScreen await = game.waitForScreen(SessionAwaitScreen.class);

        // The rival sees the new session, joins, picks its squad and waits.
        JSONObject added = new JSONObject(rival.next(18).getString("msg_data"));
        assertEquals("playerNick", added.getString("name"));
        int id = Integer.parseInt(added.getString("id"));
        // join returns the session model the server offers the rival, which lists the host's
        // soldiers as player 1.
        JSONObject offered = rival.join(id);
        assertEquals("playerNick", offered.getString("serverDeviceName"));
        assertEquals("Adams", offered.getJSONArray("soldiersListP1").getJSONObject(0).getString("name"));
        rival.send(() -> ScreenManager.getInstance().getJsonWebClientConnecting(String.valueOf(id)));
        // The host's await screen must show the rival's nickname with its connecting state before
        // the rival picks a squad.
        awaitLabel(await, "playerNameLabel2", "rivalNick is 'Connecting'");
        rival.send(() -> ScreenManager.getInstance().getJsonWebNextToSession(String.valueOf(id), rival.soldierIds(1)));
        // The model with the rival's chosen squad, kept for test d, where the rival hosts it.
        playedModel = rival.next(29).getString("msg_data");
        assertEquals("rivalNick", new JSONObject(playedModel).getString("clientDeviceName"));
        rival.send(() -> ScreenManager.getInstance().getJsonWebClientConnectedMsg(id));
        // Once the rival reports that it is connected, the label drops the state text.
        awaitLabel(await, "playerNameLabel2", "rivalNick");

        game.tap((MenuButton) DesktopGame.field(await, "startButton"));
        assertEquals("true", rival.next(8).getString("msg_data"));
        game.waitForScreen(LevelScreenMultiplayer.class);
        // msg_data2 holds the soldier places as a JSON array; it has one entry, because each side
        // has one soldier.
        playedPositions = rival.next(9);
        assertEquals(1, new JSONArray(playedPositions.getString("msg_data2")).length());
        // The player hosted the session, so the game is the server side, the rival is the client,
        // and player 1 moves first.
        SessionModel played = LevelScreenMultiplayer.getBluetoothSessionModel();
        assertTrue(played.getIsDeviceServer());
        assertEquals("rivalNick", played.getClientDeviceName());
        // soldier(game, 2) returns player 2's first soldier; it must be the rival's soldier from
        // the offered model.
        assertEquals("Adams", soldier(game, 2).getName());
        assertTrue(game.call(LevelScreenMultiplayer::getP1TurnInProcess));
    }

    @Test
    public void c_theHostUsesABoostFightsTheRivalsSoldierAndWinsTheMatch() throws Exception {
        int id = LevelScreenMultiplayer.getBluetoothSessionModel().getSessid();
        Soldier own = soldier(game, 1);
        Soldier enemy = soldier(game, 2);

        // The boost chosen in the profile reaches the HUD; used on the selected soldier, it is
        // applied on both sides and leaves the account.
        SessionBoostItem boost = awaitBoost();
        game.tap(boost.getLeftBottomPos().x + boost.getSize().x / 2, boost.getLeftBottomPos().y + boost.getSize().y / 2);
        // The rival learns which boost was used, and msg_data3 names the soldier it was used on.
        JSONObject used = rival.next(26);
        assertEquals("BOOST_AIM", new JSONObject(used.getString("msg_data")).getString("name"));
        assertEquals(own.getId(), used.getInt("msg_data3"));
        game.waitFor(() -> boost.getShopItem() == null);
        GameServerState.Account player = server.getState().account("player");
        // The server's list of session boosts for the player must be empty once the boost has been
        // used.
        assertEquals("[]", server.getState().sessionBoostItems(player).toString());

        // A step towards the rival is replayed there; the end of the turn hands it over. The step
        // is 5 m long: a soldier may stand past the edge that the camera reaches, out of a tap.
        Vector2 from = new Vector2(game.call(own::getPosition));
        act(game, new Vector2(game.call(enemy::getPosition)).sub(from).nor().scl(5).add(from), "steps_action");
        assertEquals("GO_TO_TARGET", new JSONObject(rival.next(5).getString("msg_data")).getString("soldierState"));
        // After the end of the turn the rival must receive msg_data "1" and player 1's turn must
        // stop.
        endTurn(game);
        assertEquals("1", rival.next(6).getString("msg_data"));
        assertFalse(game.call(LevelScreenMultiplayer::getP1TurnInProcess));

        // The rival walks up to the player's soldier and ends its turns; the player shoots until
        // the rival's soldier dies.
        for (int turn = 0; !game.call(enemy::getIsDead); turn++) {
            assertTrue("no kill", turn < 8);
            // The rival's soldier is reported 3 units to the right of the player's soldier, which
            // puts it in reach.
            rivalEndsTurnBeside(id, game.call(own::getPosition));
            game.waitFor(LevelScreenMultiplayer::getP1TurnInProcess);
            waitIdle(game);
            // The player keeps acting while at least 6 steps remain: it shoots when the enemy is
            // visible, and otherwise steps to the enemy's position.
            while (!game.call(enemy::getIsDead) && game.call(own::getStepsLeft) >= 6) {
                if (game.call(enemy::getIsVisible)) {
                    act(game, game.call(enemy::getPosition), "one_bullet_action");
                } else {
                    act(game, game.call(enemy::getPosition), "steps_action");
                }
            }
            // The turn is handed over only if the enemy survived; the rival's message of type 6 is
            // consumed, so it does not pile up.
            if (!game.call(enemy::getIsDead)) {
                endTurn(game);
                rival.next(6);
            }
        }
        game.waitFor(GraphicInterface::getIsWinMenuOpen);
        // The value of msg_data is turned into a string, because it may not arrive as a string.
        assertEquals("false", String.valueOf(rival.next(17).get("msg_data")));
        // The rival answers with the game's own end-of-game message, with false and an empty
        // Stats.
        rival.send(() -> ScreenManager.getInstance().getJsonWebGameEndMsg(String.valueOf(id), false, new Stats()));
        Object winMenu = guiField("winMenu");
        // The label stays null until the win menu fills it, so it is polled before being read.
        game.waitFor(() -> DesktopGame.field(winMenu, "labelEarnedCash") != null);
        assertEquals("+ 100", ((Label) DesktopGame.field(winMenu, "labelEarnedCash")).getText().toString());
        // The server records the result later, so the rival's loss is polled; the player's win is
        // then checked directly.
        game.waitFor(() -> fails("rival") == 1);
        assertEquals(1, wins("player"));

        // Accept: the socket closes and the profile opens again, with the result in it.
        game.tap((MenuButton) DesktopGame.field(winMenu, "rightButton"));
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        // The profile loads the user info anew, and its stats must already include the win.
        game.waitFor(() -> (Boolean) DesktopGame.field(profile, "isShowUserInfo"));
        assertEquals(1, (int) game.call(() -> ((UserInfoModel) DesktopGame.staticField(ProfileScreen.class, "userInfoModel")).getStats().getWins()));
    }

    @Test
    public void d_thePlayerJoinsTheRivalsSessionAndPlaysAsTheGuest() throws Exception {
        // The rival hosts the model from test b, parsed with the game's Json on the game thread,
        // with its own first soldier as player 1's order.
        int id = rival.host(game.call(() -> {
            SessionModel model = new Json().fromJson(SessionModel.class, playedModel);
            model.setSoldiersOrderP1(rival.soldierIds(1));
            return model;
        }));
        WebSessionSelectScreenExtended list = openSessionList();
        // The row shows the map named in that saved model.
        awaitRows(list, "[rivalNick|" + new JSONObject(playedModel).getString("mapName") + "|1/2|join]");
        tapJoin(list, 0);
        SessionPreconnectScreen preconnect = game.waitForScreen(SessionPreconnectScreen.class);
        // The rival, as host, learns the player's nickname when the player joins.
        assertEquals("playerNick", rival.next(27).getString("msg_data"));
        game.tap((MenuButton) DesktopGame.field(preconnect, "nextButton"));
        SessionAwaitScreen await = game.waitForScreen(SessionAwaitScreen.class);
        assertEquals("playerNick", ((Label) DesktopGame.field(await, "playerNameLabel2")).getText().toString());
        // The connected message carries the model with the player's soldiers as player 2.
        JSONObject connected = rival.next(7);
        assertEquals("playerNick", connected.getString("msg_data"));
        assertEquals("Adams", new JSONObject(connected.getString("msg_data2")).getJSONArray("soldiersListP2").getJSONObject(0).getString("name"));

        // The rival starts; the player's loading waits for the rival's soldier places.
        rival.send(() -> ScreenManager.getInstance().getJsonWebSessionStartMsg(id));
        // The loading screen stays until the rival sends the soldier places.
        game.waitForScreen(LoadingLevelScreen.class);
        // The copy made through toString leaves playedPositions unchanged; only the session id is
        // replaced, and sendRaw adds the rival's token.
        JSONObject positions = new JSONObject(playedPositions.toString());
        positions.put("msg_sess_id", String.valueOf(id));
        rival.sendRaw(positions);
        game.waitForScreen(LevelScreenMultiplayer.class);
        // The player joined as the guest, so the game is not the server side, and it is not the
        // guest's turn yet.
        assertFalse(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer());
        assertFalse(game.call(LevelScreenMultiplayer::getP2TurnInProcess));

        // The rival's turn ends: the player's begins.
        rival.send(() -> ScreenManager.getInstance().getJsonWebActionEndMsg(1, id));
        game.waitFor(LevelScreenMultiplayer::getP2TurnInProcess);

        // The rival leaves the match: the player is told and taken to the main menu.
        rival.close();
        game.waitForScreen(MainMenuScreen.class);
        assertTrue(game.toasts.contains("Session server has been disconnected !"));
    }

    @Test
    public void e_aSessionWhoseGuestHasJoinedIsFull() throws Exception {
        // Test d closed the previous rival, and its account exists, so this Rival signs in instead
        // of registering.
        rival = new Rival("rival");
        int id = rival.host(rivalModel());
        Rival guest = new Rival("guest");
        // The guest joins but sends no connected message, so the list still offers "join" while
        // the server already counts the session as full.
        guest.join(id);
        // Test d left the player on the main menu, so the profile is opened again.
        openProfile();
        WebSessionSelectScreenExtended list = openSessionList();
        awaitRows(list, "[rivalNick|Plate|1/2|join]");
        // Old toasts are cleared, so that only a toast from this tap can satisfy the wait.
        game.toasts.clear();

        tapJoin(list, 0);
        game.waitFor(() -> game.toasts.contains("Session is full !"));
        assertTrue(game.currentScreen() instanceof WebSessionSelectScreenExtended);

        // The guest goes back: the place is free again.
        guest.send(() -> ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(id, false));
        assertEquals(11, rival.next(11).getInt("msg_type"));
        guest.close();
    }

    @Test
    public void f_whenTheHostLeavesThePlayerOnThePreconnectScreenIsToldAndTakenBack() throws Exception {
        WebSessionSelectScreenExtended list = game.waitForScreen(WebSessionSelectScreenExtended.class);
        // The id is read from the row before the tap, because the host's leave message needs it.
        int id = Integer.parseInt(items(list).get(0).getSessionShortModel().getId());
        tapJoin(list, 0);
        game.waitForScreen(SessionPreconnectScreen.class);
        assertEquals("playerNick", rival.next(27).getString("msg_data"));

        // The host leaves with its flag set to true while the player waits on the preconnect
        // screen.
        rival.send(() -> ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(id, true));
        game.waitForScreen(WebSessionSelectScreenExtended.class);
        assertTrue(game.toasts.contains("Server disconnected!"));
    }

    @Test
    public void g_aRejectedTokenIsRefreshedAndTheMessageSentAgain() throws Exception {
        // A fresh session, because the one from test f is gone.
        int id = rival.host(rivalModel());
        WebSessionSelectScreenExtended list = game.waitForScreen(WebSessionSelectScreenExtended.class);
        awaitRows(list, "[rivalNick|Plate|1/2|join]");
        // The server renews the player's token elsewhere: the one the game holds is now unknown.
        String stale = GameConstants.AUTH_TOKEN;
        String refreshToken = game.call(() -> new AuthController().getJwtTokenModel().getRefreshToken());
        // Refreshing on the server makes the old access token unknown to it, as the next line
        // checks.
        server.getState().refresh(refreshToken);
        assertNull(server.getState().accountByAccessToken(stale));

        // The join must still succeed: the game refreshes its token and repeats the message
        // without another tap.
        tapJoin(list, 0);
        SessionPreconnectScreen preconnect = game.waitForScreen(SessionPreconnectScreen.class);
        assertEquals(id, ((SessionModel) DesktopGame.field(preconnect, "sessionModel")).getSessid());
        assertEquals("playerNick", rival.next(27).getString("msg_data"));
        // The game must hold a new token, and the server must map that token to the player's
        // account.
        assertNotEquals(stale, GameConstants.AUTH_TOKEN);
        assertSame(server.getState().account("player"), server.getState().accountByAccessToken(GameConstants.AUTH_TOKEN));
    }

    // ------------------------------------------------------------------ the other players

    /**
     * A second client of the stand-in's websocket, signed up as an account of its own. Its
     * messages are the game's own (ScreenManager's builders, made on the render thread) with its
     * own token in place of the player's.
     */
    static final class Rival extends WebSocketListener {
        final String username;
        final String token;
        /**
         * OkHttp calls onMessage on its own thread while next iterates and removes on the test
         * thread; a copy-on-write list lets both happen without a ConcurrentModificationException.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        Rival(String username) throws Exception {
            this.username = username;
            // Registers the name the first time and signs in on later uses, so a rival name can be
            // reused after its socket has been closed.
            token = server.getState().account(username) == null ? register(username, "") : signIn(username);
            // The socket goes to the server's own websocket port, with this object as its
            // listener.
            socket = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url("wss://localhost:" + server.getWebSocketPort() + "/").build(), this);
            // The constructor returns only after a message of type 14 has arrived.
            next(14);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Messages of type 13 get the game's connection-opened reply and are never stored, so
            // next(13) can never return one.
            JSONObject message = new JSONObject(text);
            if (message.getInt("msg_type") == 13) {
                try {
                    send(() -> ScreenManager.getInstance().getJsonWebConnectionOpened());
                } catch (Exception e) {
                    // A failure here happens on OkHttp's thread and is rethrown there as an
                    // AssertionError.
                    throw new AssertionError(e);
                }
            } else {
                received.add(message);
            }
        }

        void send(Callable<String> builder) throws Exception {
            // The builder runs on the game thread through game.call, since it uses the game's
            // ScreenManager.
            JSONObject message = new JSONObject(game.call(builder));
            sendRaw(message);
        }

        void sendRaw(JSONObject message) {
            // put replaces any msg_token the builder set, so the message goes out under the
            // rival's account.
            message.put("msg_token", token);
            socket.send(message.toString());
        }

        /** Waits for the next message of this type, leaving the others. */
        JSONObject next(int type) throws InterruptedException {
            // Scans the pending messages in arrival order every 50 ms for up to 30 seconds and
            // removes only the first message of the requested type. If none arrives, the error
            // lists what is pending.
            long end = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < end) {
                for (JSONObject message : received) {
                    if (message.getInt("msg_type") == type) {
                        received.remove(message);
                        return message;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError(username + " got no message " + type + ", only " + received);
        }

        /** @return the id the server gave the new session. */
        int host(SessionModel model) throws Exception {
            send(() -> ScreenManager.getInstance().getJsonWebSessionModelMsg(model));
            // The server answers with a message of type 3 whose msg_data carries the new sessid.
            return new JSONObject(next(3).getString("msg_data")).getInt("sessid");
        }

        /** @return the session model the server offers. */
        JSONObject join(int id) throws Exception {
            send(() -> ScreenManager.getInstance().getJsonWebJoinSessionMsg(String.valueOf(id)));
            // The server answers with a message of type 2 whose msg_data is the offered session
            // model.
            return new JSONObject(next(2).getString("msg_data"));
        }

        ArrayList<Integer> soldierIds(int count) {
            // The ids come in the order of the account's soldier list on the server; asking for
            // more ids than the account has soldiers fails on get.
            JsonObject info = server.getState().userInfo(server.getState().account(username), null);
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ids.add(info.getAsJsonArray("soldiersList").get(i).getAsJsonObject().get("id").getAsInt());
            }
            return ids;
        }

        void close() {
            // Closes with code 1000, a normal closure, and no reason text.
            socket.close(1000, null);
        }
    }

    /** The rival's test session of the game's own (one soldier each on Plate), with its own squad. */
    private static SessionModel rivalModel() {
        // The game's own test model is used as is, except for player 1's soldier order, which
        // becomes the rival's first soldier; rival must already be set.
        SessionModel model = WebSocketController.getSessionModel(1);
        model.setSoldiersOrderP1(rival.soldierIds(1));
        return model;
    }

    /** The rival's end of turn: the places as the player's level knows them, its soldier beside the player's. */
    private static void rivalEndsTurnBeside(int id, Vector2 own) throws Exception {
        // The game builds its end-of-turn message for player 2 on the game thread. Only the first
        // place in msg_data3 is moved, so with the player's soldier at (10, 20) the rival's
        // soldier is reported at (13, 20).
        JSONObject end = new JSONObject(game.call(() -> ScreenManager.getInstance().getJsonWebActionEndMsg(2, id)));
        JSONArray places = new JSONArray(end.getString("msg_data3"));
        JSONObject position = places.getJSONObject(0).getJSONObject("position");
        position.put("x", own.x + 3);
        position.put("y", own.y);
        // msg_data3 travels as a JSON string, so the edited array is written back as text.
        end.put("msg_data3", places.toString());
        rival.sendRaw(end);
    }

    /** Signs up at the stand-in: name NAMENick, password "secret". @return the access token. */
    private static String register(String username, String code) {
        // The account's display name is the username plus "Nick", and the password is always
        // "secret", which signIn relies on.
        JsonObject signUp = new JsonObject();
        signUp.addProperty("name", username + "Nick");
        signUp.addProperty("username", username);
        signUp.addProperty("email", username + "@mail.test");
        signUp.addProperty("password", "secret");
        signUp.addProperty("referralCode", code);
        // The account is created directly in the server's state, without going over the network.
        return server.getState().signUp(signUp).get("accessToken").getAsString();
    }

    /** Signs in again at the stand-in. @return the new access token. */
    private static String signIn(String username) {
        JsonObject login = new JsonObject();
        login.addProperty("login", username);
        login.addProperty("password", "secret");
        return server.getState().signIn(login).get("accessToken").getAsString();
    }

    private static int wins(String username) {
        // Reads the stats from the same user info that the server returns to clients.
        return server.getState().userInfo(server.getState().account(username), null).getAsJsonObject("stats").get("wins").getAsInt();
    }

    private static int fails(String username) {
        return server.getState().userInfo(server.getState().account(username), null).getAsJsonObject("stats").get("fails").getAsInt();
    }

    private static int freePortPair() throws IOException {
        while (true) {
            // Port 0 lets the system pick a free port p, and the second socket checks that p + 1
            // is free too. Both are closed before p is returned.
            try (ServerSocket rest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                 ServerSocket socket = new ServerSocket(rest.getLocalPort() + 1, 50, InetAddress.getLoopbackAddress())) {
                // The pair was free only at the moment of the check.
                return rest.getLocalPort();
            } catch (IOException | IllegalArgumentException e) {
                // the next port is taken: another pair
            }
        }
    }

    // ------------------------------------------------------------------ the player's screens

    private static void openProfile() throws Exception {
        // After the profile opens, the wait continues until it has shown the user info.
        game.tapMainMenuButton("playOnline");
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        game.waitFor(() -> (Boolean) DesktopGame.field(profile, "isShowUserInfo"));
    }

    private static WebSessionSelectScreenExtended openSessionList() throws Exception {
        // Expects the profile to be the current screen.
        ProfileScreen profile = game.waitForScreen(ProfileScreen.class);
        game.tap((MenuButton) DesktopGame.field(profile, "webSessionsButton"));
        return game.waitForScreen(WebSessionSelectScreenExtended.class);
    }

    /** Each row as name|map|players|join or running. */
    private static List<String> rows(WebSessionSelectScreenExtended list) throws Exception {
        // The rows are built on the game thread, where the list items and their labels change.
        return game.call(() -> {
            List<String> rows = new ArrayList<>();
            for (SessionSelectItem item : items(list)) {
                rows.add(((Label) DesktopGame.field(item, "nameLabel")).getText() + "|"
                        + ((Label) DesktopGame.field(item, "mapLabel")).getText() + "|"
                        + ((Label) DesktopGame.field(item, "playersLabel")).getText() + "|"
                        + (item.isRunning() ? "running" : "join"));
            }
            return rows;
        });
    }

    /**
     * Polls every 100 ms for up to 20 seconds, and the failure message shows the rows as they were
     * at that moment.
     */
    private static void awaitRows(WebSessionSelectScreenExtended list, String rows) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!rows(list).toString().equals(rows)) {
            assertTrue("rows: " + rows(list), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static List<SessionSelectItem> items(WebSessionSelectScreenExtended list) throws ReflectiveOperationException {
        // The items live in the screen's private session block, which is read by reflection in two
        // steps.
        return DesktopGame.field(DesktopGame.field(list, "sessionSelectBlock"), "sessionSelectItemList");
    }

    private static void tapJoin(WebSessionSelectScreenExtended list, int row) throws Exception {
        // Taps the join button of the given row, where row 0 is the first item.
        game.tap((MenuButton) DesktopGame.field(items(list).get(row), "joinButton"));
    }

    private static void awaitLabel(Object screen, String name, String text) throws Exception {
        // Polls the named private label of a screen until its text equals the expected text.
        game.waitFor(() -> ((Label) DesktopGame.field(screen, name)).getText().toString().equals(text));
    }

    // ------------------------------------------------------------------ the match

    private static SessionBoostItem awaitBoost() throws Exception {
        // The HUD comes from GraphicInterface's static topHUD field.
        TopHUD hud = (TopHUD) guiField("topHUD");
        List<SessionBoostItem> slots = DesktopGame.field(hud, "sessionBoostItems");
        // Only the first slot is checked, so the boost must land in slot 0.
        game.waitFor(() -> slots.get(0).getShopItem() != null);
        assertEquals("BOOST_AIM", slots.get(0).getShopItem().getName());
        return slots.get(0);
    }
    /** The end-turn button and the question's yes. */
    // ------------------------------------------------------------------ helpers

    private static Object guiField(String name) throws ReflectiveOperationException {
        // GraphicInterface keeps its widgets in static fields, so no instance is needed.
        return DesktopGame.staticField(GraphicInterface.class, name);
    }

}
