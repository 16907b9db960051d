// Stand-in for the gdx-websocket client that the game imports under this package (not served
// under this name). Each socket hands on to OkHttp's websocket client (okhttp3, on the class path
// through Retrofit).
package com.github.elmeno.websocket.net;

import com.badlogic.gdx.Gdx;
import com.github.elmeno.websocket.WebSocket;
import com.github.elmeno.websocket.WebSocketListener;
import com.github.elmeno.websocket.data.WebSocketCloseCode;
import com.github.elmeno.websocket.data.WebSocketException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Creates websockets. All sockets share one OkHttp client. */
public class ExtendedNet {
    private static final ExtendedNet NET = new ExtendedNet();

    private final OkHttpClient client = new OkHttpClient();

    private ExtendedNet() {
    }

    /** @return the shared instance. */
    public static ExtendedNet getNet() {
        return NET;
    }

    /** @return a not yet connected socket for ws://host:port/ */
    public WebSocket newWebSocket(final String host, final int port) {
        return new OkHttpWebSocket(client, toUrl("ws://", host, port, null));
    }

    /** @return a not yet connected socket for wss://host:port/ */
    public WebSocket newSecureWebSocket(final String host, final int port) {
        return new OkHttpWebSocket(client, toUrl("wss://", host, port, null));
    }

    /** @param content the path after the port, without the leading slash, e.g. "ws?token=...".
     * @return a not yet connected socket for wss://host:port/content */
    public WebSocket newSecureWebSocket(final String host, final int port, final String content) {
        return new OkHttpWebSocket(client, toUrl("wss://", host, port, content));
    }

    private static String toUrl(final String scheme, final String host, final int port, final String content) {
        return scheme + host + ":" + port + "/" + (content == null ? "" : content);
    }

    /** Socket handing on to an OkHttp websocket. OkHttp reports on its own threads; the listeners are
     * called on the libGDX render thread (through Gdx.app.postRunnable, in arrival order) when a
     * libGDX application runs, else directly. */
    private static class OkHttpWebSocket implements WebSocket {
        private final OkHttpClient client;
        private final String url;
        private final List<WebSocketListener> listeners = new CopyOnWriteArrayList<>();
        private volatile okhttp3.WebSocket socket;
        private volatile boolean open;

        OkHttpWebSocket(final OkHttpClient client, final String url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void connect() throws WebSocketException {
            final Request request;
            try {
                request = new Request.Builder().url(url).build();
            } catch (final IllegalArgumentException exception) {
                throw new WebSocketException("Invalid websocket address: " + url, exception);
            }
            socket = client.newWebSocket(request, new Events());
        }

        @Override
        public void send(final String packet) throws WebSocketException {
            if (!open) {
                throw new WebSocketException("Socket is not open: " + url);
            }
            // OkHttp refuses the message when a close has started or its send queue is full.
            if (!socket.send(packet)) {
                throw new WebSocketException("Unable to send message, socket is closing: " + url);
            }
        }

        @Override
        public void close() {
            if (socket != null) {
                open = false;
                socket.close(WebSocketCloseCode.NORMAL.getCode(), null);
            }
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void addListener(final WebSocketListener listener) {
            listeners.add(listener);
        }

        private void deliver(final Runnable event) {
            if (Gdx.app != null) {
                Gdx.app.postRunnable(event);
            } else {
                event.run();
            }
        }

        private void notifyClose(final WebSocketCloseCode code, final String reason) {
            deliver(() -> {
                for (final WebSocketListener listener : listeners) {
                    if (listener.onClose(this, code, reason)) {
                        break;
                    }
                }
            });
        }

        /** OkHttp's events for this socket. The open flag changes at once, on OkHttp's thread, so
         * isOpen and send are right even before the listeners run. */
        private class Events extends okhttp3.WebSocketListener {

            @Override
            public void onOpen(final okhttp3.WebSocket webSocket, final Response response) {
                open = true;
                deliver(() -> {
                    for (final WebSocketListener listener : listeners) {
                        if (listener.onOpen(OkHttpWebSocket.this)) {
                            break;
                        }
                    }
                });
            }

            @Override
            public void onMessage(final okhttp3.WebSocket webSocket, final String text) {
                deliver(() -> {
                    for (final WebSocketListener listener : listeners) {
                        if (listener.onMessage(OkHttpWebSocket.this, text)) {
                            break;
                        }
                    }
                });
            }

            @Override
            public void onClosing(final okhttp3.WebSocket webSocket, final int code, final String reason) {
                open = false;
                // Answers the server's close frame, so that OkHttp releases the connection and
                // reports onClosed. Ignored by OkHttp if this side has already started a close.
                webSocket.close(WebSocketCloseCode.NORMAL.getCode(), null);
            }

            @Override
            public void onClosed(final okhttp3.WebSocket webSocket, final int code, final String reason) {
                open = false;
                // Codes the enum does not know (1012 to 1014, 3000 and above) are reported as
                // ABNORMAL instead of throwing on OkHttp's thread.
                notifyClose(WebSocketCloseCode.getByCodeOrElse(code, WebSocketCloseCode.ABNORMAL), reason);
            }

            @Override
            public void onFailure(final okhttp3.WebSocket webSocket, final Throwable t, final Response response) {
                open = false;
                notifyClose(WebSocketCloseCode.ABNORMAL, t.getMessage());
            }
        }
    }
}
