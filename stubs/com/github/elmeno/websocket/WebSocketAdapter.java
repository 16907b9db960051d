// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). The events come from OkHttp's websocket client, see net.ExtendedNet.
package com.github.elmeno.websocket;

import com.github.elmeno.websocket.data.WebSocketCloseCode;

/** Listener that passes every event on; subclasses override the events they handle. */
public abstract class WebSocketAdapter implements WebSocketListener {

    @Override
    public boolean onOpen(final WebSocket webSocket) {
        return NOT_HANDLED;
    }

    @Override
    public boolean onClose(final WebSocket webSocket, final WebSocketCloseCode code, final String reason) {
        return NOT_HANDLED;
    }

    @Override
    public boolean onMessage(final WebSocket webSocket, final String packet) {
        return NOT_HANDLED;
    }
}
