package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierPosition;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingLevelScreen;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The game's Bluetooth session as the launchers run it: Android over RFCOMM sockets, the desktop
 * over the loopback stand-in. Each launcher opens its own sockets and hands the connected streams
 * here. A message goes out as the game's JSON followed by BT_MSG_END_SYMBOL; the byte stream that
 * comes in is split on that symbol, and each message is handed to the game's entry point for its
 * msg_type on the render thread. When a client connects, the host sends it the session model
 * first.
 */
final class BluetoothConnection {
    private static final String TAG = "BluetoothSession";

    /** The service record both sides of a session use. */
    static final UUID SERVICE_UUID = UUID.fromString("6c3f0e52-9d4b-4a7e-8f21-3b5d7a9c1e04");
    static final String SERVICE_NAME = "WarSteps";

    /** What opens a link: the host's accept, the client's connect. */
    interface Opener {
        BluetoothConnection open() throws IOException;
    }

    private static Closeable listener;
    private static Thread hostThread;
    private static BluetoothConnection server;
    private static BluetoothConnection client;
    /** The latest connect attempt; an earlier one that ends after it, or after a close, is dropped. */
    private static Thread joinThread;
    private static final ArrayDeque<BluetoothModel> foundDevices = new ArrayDeque<>();

    private final InputStream input;
    private final OutputStream output;
    private final Closeable socket;
    private boolean isServer;
    private volatile boolean closed = false;
    /** The other side said that it leaves: the end of its link is then no news. */
    private boolean left = false;

    BluetoothConnection(InputStream input, OutputStream output, Closeable socket) {
        this.input = input;
        this.output = output;
        this.socket = socket;
    }

    /**
     * The host's session: its listening socket, and a thread that accepts one client at a time,
     * the next one when the link to the last has ended.
     */
    static synchronized void host(Closeable listeningSocket, Opener accept) {
        closeServer();
        listener = listeningSocket;
        hostThread = new Thread(() -> {
            try {
                while (true) {
                    BluetoothConnection connection = accept.open();
                    connection.isServer = true;
                    synchronized (BluetoothConnection.class) {
                        server = connection;
                    }
                    connection.send(ScreenManager.getInstance().getJsonSessionModelMsg());
                    connection.read();
                }
            } catch (IOException e) {
                Gdx.app.log(TAG, "-------> host session closed: " + e.getMessage());
            }
        }, "bluetooth-host");
        hostThread.start();
    }

    static synchronized boolean isClientOpen() {
        return client != null;
    }

    /**
     * The client's session: connects on a thread of its own and reads until the link ends.
     */
    static synchronized void join(Opener connect) {
        closeClient();
        joinThread = new Thread(() -> {
            BluetoothConnection connection;
            try {
                connection = connect.open();
            } catch (IOException e) {
                Gdx.app.error(TAG, "-------> connection to the host failed: " + e.getMessage());
                return;
            }
            synchronized (BluetoothConnection.class) {
                if (joinThread != Thread.currentThread()) {
                    connection.close();
                    return;
                }
                client = connection;
            }
            connection.read();
        }, "bluetooth-client");
        joinThread.start();
    }

    /**
     * To whichever link is open: the client's, else the host's.
     */
    static void write(String message) {
        BluetoothConnection connection;
        synchronized (BluetoothConnection.class) {
            connection = client != null ? client : server;
        }
        if (connection == null) {
            Gdx.app.error(TAG, "-------> no Bluetooth link for: " + message);
            return;
        }
        connection.send(message);
    }

    /**
     * Safe when nothing is open: screens and the game's dispose call it whatever was opened.
     */
    static synchronized void closeServer() {
        // The link first: the host thread's interrupt below can end its read, which must then
        // find the link closed here and not report the client gone.
        if (server != null) {
            server.close();
            server = null;
        }
        if (listener != null) {
            close(listener);
            // An accept that its socket's close does not end ends here.
            hostThread.interrupt();
            listener = null;
            hostThread = null;
        }
    }

    static synchronized void closeClient() {
        joinThread = null;
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * A device that discovery found goes to the game's device list. The list screen takes one
     * device a frame, so the devices are handed over one a frame.
     */
    static void deviceFound(BluetoothModel model) {
        synchronized (foundDevices) {
            foundDevices.add(model);
            if (foundDevices.size() == 1) {
                Gdx.app.postRunnable(BluetoothConnection::addNextFoundDevice);
            }
        }
    }

    private static void addNextFoundDevice() {
        synchronized (foundDevices) {
            ScreenManager.getInstance().addSearchedDevice(foundDevices.poll());
            if (!foundDevices.isEmpty()) {
                Gdx.app.postRunnable(BluetoothConnection::addNextFoundDevice);
            }
        }
    }

    private void send(String message) {
        Gdx.app.log(TAG, "-------> send: " + message);
        try {
            synchronized (output) {
                output.write((message + GameConstants.BT_MSG_END_SYMBOL).getBytes(StandardCharsets.UTF_8));
                output.flush();
            }
        } catch (IOException e) {
            Gdx.app.error(TAG, "-------> send failed: " + e.getMessage());
        }
    }

    /**
     * Reads messages until the link ends. A link that ends unannounced, without this side closing
     * it, means the other side is gone: the host hears that its client left, the client that the
     * host stopped.
     */
    private void read() {
        byte endSymbol = GameConstants.BT_MSG_END_SYMBOL.getBytes(StandardCharsets.UTF_8)[0];
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int count;
            while ((count = input.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    if (buffer[i] == endSymbol) {
                        receive(message.toString(StandardCharsets.UTF_8.name()));
                        message.reset();
                    } else {
                        message.write(buffer[i]);
                    }
                }
            }
        } catch (IOException e) {
            Gdx.app.log(TAG, "-------> link ended: " + e.getMessage());
        }
        if (!closed) {
            close();
            if (!left) {
                Gdx.app.postRunnable(isServer ? ScreenManager.getInstance()::clientDisconnected
                        : ScreenManager.getInstance()::serverStopped);
            }
        }
        synchronized (BluetoothConnection.class) {
            if (server == this) {
                server = null;
            }
            if (client == this) {
                client = null;
            }
        }
    }

    private void close() {
        closed = true;
        close(socket);
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            Gdx.app.error(TAG, "-------> close failed: " + e.getMessage());
        }
    }

    /**
     * The message is the game's default Json of a HashMap of strings (class tags on); nested
     * models are again default Json text.
     */
    @SuppressWarnings("unchecked")
    private void receive(String text) {
        Gdx.app.log(TAG, "-------> receive: " + text);
        Json json = new Json();
        HashMap<String, String> message = json.fromJson(HashMap.class, text);
        String data = message.get("msg_data");
        switch (Integer.parseInt(message.get("msg_type"))) {
            case GameConstants.BT_MSG_SESSION_MODEL: {
                SessionModel sessionModel = json.fromJson(SessionModel.class, data);
                if (sessionModel == null) {
                    Gdx.app.error(TAG, "-------> the host has no session");
                    return;
                }
                sessionModel.setIsDeviceServer(false);
                sessionModel.setClientDeviceName(MainGameActivity.getShortDeviceName());
                Gdx.app.postRunnable(() -> ScreenManager.getInstance().openClientSessionScreen(sessionModel));
                break;
            }
            case GameConstants.BT_MSG_ACTION: {
                TurnPackage turnPackage = json.fromJson(TurnPackage.class, data);
                Gdx.app.postRunnable(() -> ScreenManager.getInstance().showEnemyAction(turnPackage));
                break;
            }
            case GameConstants.BT_MSG_ACTION_END: {
                ArrayList<SoldierPosition> p1Positions = json.fromJson(ArrayList.class, SoldierPosition.class, message.get("msg_data2"));
                ArrayList<SoldierPosition> p2Positions = json.fromJson(ArrayList.class, SoldierPosition.class, message.get("msg_data3"));
                Gdx.app.postRunnable(() -> {
                    LevelScreenMultiplayer.synchSoldiersStatePos(p1Positions, p2Positions);
                    if (data.equals("1")) {
                        LevelScreenMultiplayer.endP1TurnBluetoothReceive();
                    } else if (data.equals("2")) {
                        LevelScreenMultiplayer.endP2TurnBluetoothReceive();
                    }
                    MainGameActivity.makeVibrate(GameConstants.VIBRATE_YOUR_TURN);
                });
                break;
            }
            case GameConstants.BT_MSG_CLIENT_CONNECTED:
                // A client that goes back sends "null" as its name.
                if (data.equals("null")) {
                    left = true;
                    Gdx.app.postRunnable(ScreenManager.getInstance()::clientDisconnected);
                } else {
                    Gdx.app.postRunnable(() -> ScreenManager.getInstance().clientConnected(data, null));
                }
                break;
            case GameConstants.BT_MSG_SESSION_START:
                Gdx.app.postRunnable(ScreenManager.getInstance()::startLoadingClientSession);
                break;
            case GameConstants.BT_MSG_SOLDIERS_POSITIONS: {
                ArrayList<GameObject> p1Objects = json.fromJson(ArrayList.class, GameObject.class, data);
                ArrayList<GameObject> p2Objects = json.fromJson(ArrayList.class, GameObject.class, message.get("msg_data2"));
                Gdx.app.postRunnable(() -> LoadingLevelScreen.receiveSoldiersPositions(p1Objects, p2Objects));
                break;
            }
            case GameConstants.BT_MSG_CLIENT_DISCONNECTED:
                left = true;
                // The data is whether the one who left was the host.
                if (Boolean.parseBoolean(data)) {
                    Gdx.app.postRunnable(ScreenManager.getInstance()::serverStopped);
                } else {
                    Gdx.app.postRunnable(ScreenManager.getInstance()::clientDisconnected);
                }
                break;
            case GameConstants.BT_MSG_GAME_END:
                // The data is whether the receiver won.
                Gdx.app.postRunnable(() -> ScreenManager.getInstance().multiplayerGameEnd(Boolean.parseBoolean(data)));
                break;
            default:
                Gdx.app.log(TAG, "-------> no handler for: " + text);
        }
    }
}
