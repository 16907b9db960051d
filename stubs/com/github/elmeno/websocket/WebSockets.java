// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). The sockets hand on to OkHttp's websocket client, see net.ExtendedNet.
package com.github.elmeno.websocket;

/** Helpers for {@link WebSocket}s. */
public final class WebSockets {

    private WebSockets() {
    }

    /** Closes the socket normally; a null socket (one that was never created) is left alone.
     * @param webSocket may be null. */
    public static void closeGracefully(final WebSocket webSocket) {
        if (webSocket != null) {
            webSocket.close();
        }
    }
}
