package com.zalmemex.turnbased.warsteps;

import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.websockets.WebSocketController;
import com.zalmemex.turnbased.warsteps.websockets.WebSocketListener;

import java.net.URI;

/**
 * The game's websocket as the launchers run it: connectWebSocket, sendWebSocketMessage and
 * closeWebSocketSession of every launcher hand on to these. Each connect makes a new controller
 * with its listener, which answers the server's messages.
 */
final class WebSocketConnection {

    private static WebSocketController webSocketController;

    private WebSocketConnection() {
    }

    /**
     * The game's own address and socket port. The warsteps.server setting, which points the REST
     * client elsewhere, points the socket at the same host, on the setting's port shifted as the
     * game's own ports are (SOCKET_PORT - SERVER_PORT); a setting without a port counts as its
     * scheme's default.
     */
    static void connect() {
        String address = GameConstants.SERVER_ADDRESS;
        int port = GameConstants.SOCKET_PORT;
        String server = System.getProperty("warsteps.server");
        if (server != null) {
            URI uri = URI.create(server);
            address = uri.getHost();
            int serverPort = uri.getPort() != -1 ? uri.getPort() : "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
            port = serverPort + GameConstants.SOCKET_PORT - GameConstants.SERVER_PORT;
        }
        webSocketController = new WebSocketController(address, port);
        // The listener must be in place before the server's first message arrives.
        webSocketController.setWebSocketListener(new WebSocketListener(webSocketController));
        webSocketController.connect();
    }

    static void send(String message) {
        webSocketController.sendMessage(message);
    }

    /**
     * Screens close the session whatever the game type, also when no socket was ever opened.
     */
    static void close() {
        if (webSocketController != null) {
            webSocketController.closeSession();
        }
    }
}
