/*
 * Plain stand-in for the studio's game server, which is not rebuilt: this is not that server. It
 * serves the websocket of the online matches (shared/census/hosts.md, section 2) over TLS on
 * loopback, with the same key and the same in-memory GameServerState as GameServerStandIn, which
 * starts it on its own port plus one. It keeps the open sessions, lists them to the players who
 * browse, joins a guest to a host and relays the match between the two; results and money go to
 * the accounts. Java-WebSocket (org.java-websocket) does the websocket itself.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

/**
 * Every message is the game's envelope: msg_type with msg_data … msg_data4 as strings, a model
 * as JSON text inside a string. The client's access token (msg_token) is checked on each
 * message: an unknown one is answered with 21, after which the game refreshes it and sends the
 * message again; a handshake without any token is closed with 1003, which logs the game out.
 * Handlers run one at a time (synchronized), in the order the messages arrive.
 */
public class GameWebSocketServer extends WebSocketServer {

    // Message types (the game's utils/PackageType)
    static final int SESSION_MODEL = 2;
    static final int SESSION_SAVED = 3;
    static final int ACTION = 5;
    static final int ACTION_END = 6;
    static final int CLIENT_CONNECTED = 7;
    static final int SESSION_START = 8;
    static final int SOLDIERS_POSITIONS = 9;
    static final int CLIENT_DISCONNECTED = 11;
    static final int CONNECTION_OPENED = 13;
    static final int CONNECTION_SUCCESS = 14;
    static final int GET_SERVER_SESSIONS = 15;
    static final int JOIN_SESSION = 16;
    static final int GAME_END = 17;
    static final int RECEIVE_NEW_SESSION = 18;
    static final int REMOVE_SESSION = 19;
    static final int SESSION_FULL = 20;
    static final int BAD_TOKEN = 21;
    static final int MONEY_EARNED = 22;
    static final int SESSION_RUNNING = 23;
    static final int GET_SESSION_BOOSTS = 24;
    static final int USE_SESSION_BOOST = 25;
    static final int USE_SESSION_BOOST_SUCCESS = 26;
    static final int CLIENT_CONNECTING = 27;
    static final int NEXT_TO_SESSION = 28;
    static final int CONNECT_ACCEPT = 29;

    /** The game's WebSocketCloseCode.UNACCEPTABLE: the game logs out. */
    static final int CLOSE_UNACCEPTABLE = 1003;

    static final int WIN_MONEY = 100;
    static final int FAIL_MONEY = 20;

    /** One connection: the account it has signed in with, and where it is. */
    static final class Player {
        final WebSocket connection;
        GameServerState.Account account;
        /** On the session list: gets its updates (18, 19, 23). */
        boolean browsing;
        /** The session it hosts or has joined. */
        Session session;

        Player(WebSocket connection) {
            this.connection = connection;
        }

        String name() {
            return account.name;
        }
    }

    /** An online session, from its creation to the end of its match. */
    static final class Session {
        final int id;
        /** The game's SessionModel. */
        final JsonObject model;
        final Player host;
        /** Has joined (16), and holds the second place, from the preconnect screen on. */
        Player guest;
        /** The guest waits on its await screen (7): the session has two players. */
        boolean guestConnected;
        boolean started;
        /** The result each player has reported (17), by player. */
        final Map<Player, Boolean> results = new LinkedHashMap<>();

        Session(int id, JsonObject model, Player host) {
            this.id = id;
            this.model = model;
            this.host = host;
        }

        Player other(Player player) {
            return player == host ? guest : host;
        }

        JsonObject shortModel() {
            JsonObject shortModel = new JsonObject();
            shortModel.addProperty("id", String.valueOf(id));
            shortModel.addProperty("name", model.get("name").getAsString());
            shortModel.addProperty("map", model.get("mapName").getAsString());
            shortModel.addProperty("players", guestConnected ? 2 : 1);
            return shortModel;
        }
    }

    private final GameServerState state;
    private final Gson gson = new Gson();
    private final JsonParser parser = new JsonParser();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private int nextSessionId = 1;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;

    public GameWebSocketServer(InetSocketAddress address, SSLContext tls, GameServerState state) {
        super(address);
        this.state = state;
        // TLS 1.2: the library's SSL channel handles that handshake; under TLS 1.3 a client that
        // had sent its first message now and then never got the answer.
        setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls, new String[]{"TLSv1.2"}, null));
        setReuseAddr(true);
    }

    /** Starts listening and returns once the port is bound. */
    public void startListening() throws IOException, InterruptedException {
        start();
        started.await();
        if (startFailure != null) {
            throw new IOException("The websocket cannot listen on " + getAddress(), startFailure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket connection, ClientHandshake handshake) {
        connection.setAttachment(new Player(connection));
        // The server speaks first; the game answers with its token.
        send(connection, message(CONNECTION_OPENED));
    }

    @Override
    public synchronized void onClose(WebSocket connection, int code, String reason, boolean remote) {
        Player player = connection.getAttachment();
        if (player != null) {
            leave(player);
        }
    }

    @Override
    public void onError(WebSocket connection, Exception exception) {
        if (connection == null) {
            // The server itself failed, e.g. its port is taken.
            startFailure = exception;
            started.countDown();
        } else {
            System.out.println("[gameserver] websocket error: " + exception);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket connection, String text) {
        Player player = connection.getAttachment();
        JsonObject message;
        int type;
        try {
            message = parser.parse(text).getAsJsonObject();
            type = Integer.parseInt(string(message, "msg_type"));
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            System.out.println("[gameserver] websocket: not a message of the game: " + text);
            return;
        }
        System.out.println("[gameserver] websocket " + type + (player.account == null ? "" : " from '" + player.account.username + "'"));

        String token = string(message, "msg_token");
        if (type == CONNECTION_OPENED && token == null) {
            connection.close(CLOSE_UNACCEPTABLE, "Authorization required");
            return;
        }
        GameServerState.Account account = state.accountByAccessToken(token);
        if (account == null) {
            send(connection, message(BAD_TOKEN));
            return;
        }
        player.account = account;

        Session session = player.session;
        switch (type) {
            case CONNECTION_OPENED:
                send(connection, message(CONNECTION_SUCCESS));
                break;
            case GET_SERVER_SESSIONS:
                player.browsing = true;
                JsonObject list = new JsonObject();
                for (Session open : sessions.values()) {
                    list.add(String.valueOf(open.id), open.shortModel());
                }
                send(connection, message(GET_SERVER_SESSIONS, gson.toJson(list)));
                break;
            case SESSION_MODEL:
                create(player, parser.parse(string(message, "msg_data")).getAsJsonObject());
                break;
            case JOIN_SESSION:
                join(player, string(message, "msg_sess_id"));
                break;
            case CLIENT_CONNECTING:
                if (session != null && player == session.guest) {
                    send(session.host.connection, message(CLIENT_CONNECTING, player.name()));
                }
                break;
            case NEXT_TO_SESSION:
                if (session != null && player == session.guest) {
                    JsonArray order = parser.parse(string(message, "msg_data")).getAsJsonArray();
                    session.model.add("soldiersOrderP2", order);
                    state.applySquad(account, order, session.model.getAsJsonArray("soldiersListP2"));
                    session.model.addProperty("clientDeviceName", player.name());
                    send(connection, message(CONNECT_ACCEPT, gson.toJson(model(session, false))));
                }
                break;
            case CLIENT_CONNECTED:
                if (session != null && player == session.guest) {
                    session.guestConnected = true;
                    send(session.host.connection, message(CLIENT_CONNECTED, player.name(), gson.toJson(model(session, true))));
                    sendToBrowsers(message(SESSION_RUNNING, String.valueOf(session.id)));
                }
                break;
            case SESSION_START:
                if (session != null && player == session.host && session.guestConnected) {
                    session.started = true;
                    send(session.guest.connection, message(SESSION_START, "true"));
                }
                break;
            case SOLDIERS_POSITIONS:
            case ACTION:
            case ACTION_END:
                if (session != null && session.started) {
                    relay(message, session.other(player));
                }
                break;
            case GET_SESSION_BOOSTS:
                send(connection, message(GET_SESSION_BOOSTS, gson.toJson(state.sessionBoostItems(account))));
                break;
            case USE_SESSION_BOOST:
                if (session != null && session.started) {
                    useBoost(player, session, message);
                }
                break;
            case GAME_END:
                if (session != null && session.started) {
                    gameEnd(player, session, Boolean.parseBoolean(string(message, "msg_data")));
                }
                break;
            case CLIENT_DISCONNECTED:
                leave(player);
                break;
            default:
                System.out.println("[gameserver] websocket: message type " + type + " is not served");
                break;
        }
    }

    /** 2: the host's new session gets an id, its player names and the host's squad. */
    private void create(Player host, JsonObject model) {
        Session session = new Session(nextSessionId++, model, host);
        model.addProperty("sessid", session.id);
        model.addProperty("name", host.name());
        model.addProperty("serverDeviceName", host.name());
        state.applySquad(host.account, model.getAsJsonArray("soldiersOrderP1"), model.getAsJsonArray("soldiersListP1"));
        sessions.put(session.id, session);
        host.session = session;
        host.browsing = false;
        send(host.connection, message(SESSION_SAVED, gson.toJson(model(session, true))));
        sendToBrowsers(message(RECEIVE_NEW_SESSION, gson.toJson(session.shortModel())));
    }

    /** 16: a free place is the guest's, and the guest gets the session; else 20, or 19 if it is gone. */
    private void join(Player guest, String sessionId) {
        Session session = sessionId == null ? null : sessions.get(Integer.valueOf(sessionId));
        if (session == null) {
            send(guest.connection, message(REMOVE_SESSION, sessionId));
        } else if (session.guest != null || session.started) {
            send(guest.connection, message(SESSION_FULL));
        } else {
            session.guest = guest;
            guest.session = session;
            guest.browsing = false;
            send(guest.connection, message(SESSION_MODEL, gson.toJson(model(session, false))));
        }
    }

    /** 25: a boost of the player's session boosts goes to one of its soldiers, on both sides. */
    private void useBoost(Player player, Session session, JsonObject message) {
        String itemName = string(message, "msg_data");
        try {
            JsonObject item = state.useSessionBoost(player.account, itemName);
            JsonObject success = message(USE_SESSION_BOOST_SUCCESS, gson.toJson(item),
                    string(message, "msg_data2"), string(message, "msg_data3"));
            send(player.connection, success);
            send(session.other(player).connection, success);
        } catch (GameServerState.ApiError e) {
            send(player.connection, message(USE_SESSION_BOOST, itemName, e.getMessage()));
        }
    }

    /**
     * 17: each player reports once whether it has won; it earns its money at once, and the other
     * player, unless it has reported already, is told its own result. The session ends when both
     * have reported.
     */
    private void gameEnd(Player player, Session session, boolean won) {
        if (session.results.containsKey(player)) {
            return;
        }
        session.results.put(player, won);
        int money = won ? WIN_MONEY : FAIL_MONEY;
        state.recordResult(player.account, won, money);
        send(player.connection, message(MONEY_EARNED, money));
        Player other = session.other(player);
        if (!session.results.containsKey(other)) {
            JsonObject result = message(GAME_END);
            result.addProperty("msg_data", !won);
            send(other.connection, result);
        } else {
            end(session);
        }
    }

    /**
     * 11 or a closed connection. A host that leaves ends its session: a guest on the preconnect
     * screen is told that it is gone (19), a guest further on that the other player left (11). A
     * guest that leaves before the start frees its place; once the match runs, either leaving ends
     * it for the other player (11), unless the leaving player has already reported its result.
     */
    private void leave(Player player) {
        Session session = player.session;
        if (session == null) {
            return;
        }
        Player other = session.other(player);
        if (session.results.containsKey(player)) {
            // The match is decided for this player; the other one still reports its own result.
            player.session = null;
        } else if (session.started || player == session.host) {
            if (other != null) {
                if (session.started || session.guestConnected) {
                    send(other.connection, message(CLIENT_DISCONNECTED));
                } else {
                    send(other.connection, message(REMOVE_SESSION, String.valueOf(session.id)));
                }
            }
            end(session);
        } else {
            boolean wasConnected = session.guestConnected;
            session.guest = null;
            session.guestConnected = false;
            player.session = null;
            send(session.host.connection, message(CLIENT_DISCONNECTED));
            if (wasConnected) {
                // The list shows the session open again.
                sendToBrowsers(message(REMOVE_SESSION, String.valueOf(session.id)));
                sendToBrowsers(message(RECEIVE_NEW_SESSION, gson.toJson(session.shortModel())));
            }
        }
    }

    private void end(Session session) {
        sessions.remove(session.id);
        session.host.session = null;
        if (session.guest != null) {
            session.guest.session = null;
        }
        sendToBrowsers(message(REMOVE_SESSION, String.valueOf(session.id)));
    }

    /** The session model as one side plays it: the host is the device that serves the match. */
    private JsonObject model(Session session, boolean forHost) {
        JsonObject model = session.model.deepCopy();
        model.addProperty("isDeviceServer", forHost);
        return model;
    }

    /** Hands a match message on to the other player, without the sender's token. */
    private void relay(JsonObject message, Player to) {
        if (to == null) {
            return;
        }
        JsonObject relayed = new JsonObject();
        for (String key : new String[]{"msg_type", "msg_data", "msg_data2", "msg_data3", "msg_data4", "msg_sess_id"}) {
            if (message.has(key)) {
                relayed.add(key, message.get(key));
            }
        }
        send(to.connection, relayed);
    }

    private void sendToBrowsers(JsonObject message) {
        for (WebSocket connection : getConnections()) {
            Player player = connection.getAttachment();
            if (player != null && player.browsing) {
                send(connection, message);
            }
        }
    }

    private void send(WebSocket connection, JsonObject message) {
        if (connection.isOpen()) {
            connection.send(gson.toJson(message));
        }
    }

    /** @param data msg_data, msg_data2 … in order; Strings stay strings, numbers numbers. */
    private static JsonObject message(int type, Object... data) {
        JsonObject message = new JsonObject();
        message.addProperty("msg_type", type);
        for (int i = 0; i < data.length; i++) {
            String key = i == 0 ? "msg_data" : "msg_data" + (i + 1);
            if (data[i] instanceof Number) {
                message.addProperty(key, (Number) data[i]);
            } else {
                message.addProperty(key, (String) data[i]);
            }
        }
        return message;
    }

    private static String string(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
