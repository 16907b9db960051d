// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). The events come from OkHttp's websocket client, see net.ExtendedNet.
package com.github.elmeno.websocket;

import com.github.elmeno.websocket.data.WebSocketCloseCode;

/** Receives the events of a {@link WebSocket}. Each callback returns {@link #FULLY_HANDLED} to keep
 * the listeners added after this one from seeing the event, or {@link #NOT_HANDLED} to pass it on. */
public interface WebSocketListener {
    boolean FULLY_HANDLED = true;
    boolean NOT_HANDLED = false;

    /** @param webSocket the socket that has just been opened. */
    boolean onOpen(WebSocket webSocket);

    /** @param webSocket the closed socket.
     * @param code close code sent by the server, or {@link WebSocketCloseCode#ABNORMAL} when the
     *            connection failed or broke without a close frame.
     * @param reason close reason sent by the server, or the error message of a failure. */
    boolean onClose(WebSocket webSocket, WebSocketCloseCode code, String reason);

    /** @param webSocket the socket that received the message.
     * @param packet the text message. */
    boolean onMessage(WebSocket webSocket, String packet);
}
