// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). The sockets are made by net.ExtendedNet and hand on to OkHttp's websocket
// client.
package com.github.elmeno.websocket;

import com.github.elmeno.websocket.data.WebSocketException;

/** A websocket connection. Listener callbacks are delivered on the libGDX render thread when a
 * libGDX application runs, else on the network thread. */
public interface WebSocket {

    /** Starts opening the connection. The result arrives through the listeners: onOpen, or onClose
     * with an abnormal code when it fails.
     * @throws WebSocketException if the address is not a valid websocket URL. */
    void connect() throws WebSocketException;

    /** @param packet text message sent to the server.
     * @throws WebSocketException if the socket is not open or the message cannot be queued. */
    void send(String packet) throws WebSocketException;

    /** Starts a normal close. The listeners get onClose once the server has answered. Does nothing
     * if the socket was never connected. */
    void close();

    /** @return true between the opening handshake and the start of a close or a failure. */
    boolean isOpen();

    /** @param listener called after the listeners added before it, unless one of those returns
     *            {@link WebSocketListener#FULLY_HANDLED}. */
    void addListener(WebSocketListener listener);
}
