/*
 * Plain stand-in for the studio's game server, which is not rebuilt: this is not that server. It
 * serves the REST endpoints that the game calls (shared/census/hosts.md, section 1) over HTTPS on
 * loopback, from the in-memory GameServerState, and starts GameWebSocketServer (section 2) on the
 * next port over the same state. The TLS key is the self-signed localhost.p12 beside this file
 * (CN=localhost, SAN dns:localhost, ip:127.0.0.1); the game's JVM takes the same file as its
 * trust store. Start: see the README.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every answer is a JSON body in the game's MyResponse envelope: {"result": …} or
 * {"error": {"code", "message"}}. A missing, unknown or expired bearer on /api/v1 gets HTTP 401,
 * which makes the game refresh its token and retry.
 */
public class GameServerStandIn {

    public static final String DEFAULT_KEYSTORE = "stubs/gameserver/localhost.p12";
    public static final String DEFAULT_KEYSTORE_PASSWORD = "warsteps";

    /**
     * The websocket listens on the REST port plus this, as the game's own ports 7777 and 7778. A
     * stand-in asked for port 0 (any free port) takes any free port for its websocket too.
     */
    public static final int WEBSOCKET_PORT_OFFSET = 1;

    private final GameServerState state;
    private final HttpsServer server;
    private final GameWebSocketServer webSocket;
    private final ExecutorService executor;
    private final Gson gson = new Gson();

    /**
     * Options, each also taken from a system property: --port=N (gameserver.port, default 8443, 0
     * for any free port), --min-client-version=V (gameserver.minClientVersion: older clients get
     * ErrorApi 27), --keystore=FILE (gameserver.keystore) and --keystore-password=P
     * (gameserver.keystorePassword).
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            if (!arg.startsWith("--") || !arg.contains("=")) {
                throw new IllegalArgumentException("Options look like --port=8443, not '" + arg + "'");
            }
            options.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        int port = Integer.parseInt(option(options, "port", "gameserver.port", "8443"));
        String minClientVersion = option(options, "min-client-version", "gameserver.minClientVersion", "");
        String keystore = option(options, "keystore", "gameserver.keystore", DEFAULT_KEYSTORE);
        String password = option(options, "keystore-password", "gameserver.keystorePassword", DEFAULT_KEYSTORE_PASSWORD);

        GameServerStandIn standIn = new GameServerStandIn(port, minClientVersion.isEmpty() ? null : minClientVersion,
                keystore, password);
        standIn.start();
        System.out.println("[gameserver] stand-in serving https://localhost:" + standIn.getPort()
                + " and wss://localhost:" + standIn.getWebSocketPort()
                + (minClientVersion.isEmpty() ? "" : " (oldest accepted client " + minClientVersion + ")"));
    }

    private static String option(Map<String, String> options, String name, String property, String fallback) {
        String value = options.get(name);
        return value != null ? value : System.getProperty(property, fallback);
    }

    public GameServerStandIn(int port, String minClientVersion, String keystore, String keystorePassword)
            throws IOException, GeneralSecurityException {
        state = new GameServerState(minClientVersion);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, keystorePassword.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, keystorePassword.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        webSocket = new GameWebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                port == 0 ? 0 : getPort() + WEBSOCKET_PORT_OFFSET), tls, state);
    }

    /** Starts both servers; returns once both listen. */
    public void start() throws IOException {
        server.start();
        try {
            webSocket.startListening();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while the websocket starts", e);
        }
    }

    public void stop() {
        try {
            webSocket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getWebSocketPort() {
        return webSocket.getPort();
    }

    public GameServerState getState() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject envelope = new JsonObject();
        try {
            envelope.add("result", answer(route, exchange, query(exchange)));
        } catch (GameServerState.ApiError e) {
            status = e.httpStatus();
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            envelope.add("error", error);
        }
        System.out.println("[gameserver] " + route + " -> " + status);
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String route, HttpExchange exchange, Map<String, String> query) throws IOException {
        switch (route) {
            case "POST /api/auth/signin":
                return state.signIn(body(exchange));
            case "POST /api/auth/signup":
                return state.signUp(body(exchange));
            case "GET /api/public/token/refresh":
                return state.refresh(query.get("refreshToken"));
            case "GET /api/public/launchApp":
                return state.launchApp(query.get("deviceId"), Boolean.parseBoolean(query.get("isFromPush")));
            case "GET /api/public/countVisitApp":
                return state.countVisit(query.get("deviceId"), query.get("type"), query.get("lang"));
            case "GET /api/public/sendPushToken":
                return state.pushToken(null, query.get("deviceId"), query.get("token"), query.get("type"), query.get("lang"));
            case "GET /api/v1/logout":
                return state.logout(query.get("refreshToken"), query.get("deviceId"));
            default:
                break;
        }
        if (!route.contains(" /api/v1/")) {
            throw new GameServerState.ApiError(GameServerState.ERROR_METHOD_NOTFOUND, "No endpoint " + route);
        }
        GameServerState.Account account = state.accountByAccessToken(bearer(exchange));
        if (account == null) {
            throw new GameServerState.ApiError(GameServerState.UNAUTHORIZED, "Authorization required");
        }
        switch (route) {
            case "GET /api/v1/user/info":
                return state.userInfo(account, query.get("clientVersionName"));
            case "GET /api/v1/sendPushToken":
                return state.pushToken(account, query.get("deviceId"), query.get("token"), query.get("type"), query.get("lang"));
            case "GET /api/v1/users/leaders-board":
                return state.leadersBoard((int) number(query, "firstResult"), (int) number(query, "maxResults"), query.get("leadersScoreType"));
            case "POST /api/v1/shop/get-items":
                return state.shopItems(account, body(exchange));
            case "GET /api/v1/shop/buy-item":
                return state.buy(account, query.get("itemName"));
            case "GET /api/v1/user/change-soldier-skin":
                return state.changeSkin(account, (int) number(query, "soldierId"), query.get("skinShopItemName"));
            case "GET /api/v1/inventory/select-boost-item":
                return state.selectBoost(account, query.get("itemName"));
            case "GET /api/v1/inventory/clear-boost-item":
                return state.clearBoost(account, query.get("itemName"));
            case "GET /api/v1/sendPromoCode":
                return state.sendPromoCode(account, query.get("promoCode"));
            case "GET /api/v1/shop/getBoxFortuneChances":
                return state.boxFortuneChances();
            case "GET /api/v1/shop/openBoxFortune":
                return state.openBoxFortune(account, number(query, "clientTimestamp"));
            default:
                throw new GameServerState.ApiError(GameServerState.ERROR_METHOD_NOTFOUND, "No endpoint " + route);
        }
    }

    /** @return the token of the last "Authorization: Bearer …" header, or null. */
    private static String bearer(HttpExchange exchange) {
        List<String> values = exchange.getRequestHeaders().get("Authorization");
        if (values == null || values.isEmpty()) {
            return null;
        }
        String value = values.get(values.size() - 1);
        return value.startsWith("Bearer ") ? value.substring("Bearer ".length()).trim() : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static long number(Map<String, String> query, String name) {
        try {
            return Long.parseLong(query.get(name));
        } catch (NumberFormatException e) {
            throw new GameServerState.ApiError(GameServerState.ERROR_PARAM_WRONG, "'" + name + "' must be a number");
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = new JsonParser().parse(reader);
            if (!json.isJsonObject()) {
                throw new GameServerState.ApiError(GameServerState.ERROR_WRONG_REQUEST, "The body must be a JSON object");
            }
            return json.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new GameServerState.ApiError(GameServerState.ERROR_WRONG_REQUEST, "The body is not JSON");
        }
    }
}
