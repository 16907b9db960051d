// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). Thrown by the sockets that hand on to OkHttp's websocket client, see
// net.ExtendedNet, and by WebSocketCloseCode.
package com.github.elmeno.websocket.data;

/** Unchecked exception for websocket errors: an invalid address, a send on a socket that is not
 * open, an unknown close code. */
public class WebSocketException extends RuntimeException {

    public WebSocketException(final String message) {
        super(message);
    }

    public WebSocketException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
