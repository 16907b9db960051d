/*
 * Turns each text message from a WebSocketController into game actions. The message is parsed as
 * JSON and dispatched on its integer "msg_type" field to ScreenManager, LevelScreenMultiplayer,
 * LoadingLevelScreen, MainGameActivity, or back to the controller. Payloads travel in "msg_data",
 * "msg_data2" and "msg_data3", often as JSON text nested inside the outer message. One libGDX Json
 * instance, set up in the constructor, decodes them. Screen changes that follow a received session
 * model are posted to the render thread. A few types trigger replies: an init request sends back a
 * session model, a connection-opened notice sends a handshake, and a bad-token notice asks the
 * controller to refresh its token.
 */
package com.zalmemex.turnbased.warsteps.websockets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionShortModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierPosition;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingLevelScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.PackageType;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Listener registered with a WebSocketController. It holds no per-session state of its own;
 * everything it learns from a message is handed straight on to screens, static level hooks or the
 * controller.
 */
public class WebSocketListener implements WebSocketController.WebSocketListener {

    /**
     * The controller this listener serves, used to send replies such as the session-model answer
     * to MSG_MAKE_INIT and to refresh the token on MSG_BAD_TOKEN.
     */
    WebSocketController webSocketController;

    /**
     * One Json instance for every case, so the settings made in the constructor apply to all
     * decoding and to the one encoding path.
     */
    Json json;

    public WebSocketListener(WebSocketController webSocketController) {
        this.webSocketController = webSocketController;

        json = new Json();
        // A null type name means no class-name field is written into output and none is looked for
        // when reading, so both sides exchange plain JSON objects.
        json.setTypeName(null);
        // With prototypes off, fields that hold their default values are still written, so a
        // serialized model carries every field.
        json.setUsePrototypes(false);
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        // Standard JSON output quotes every name and string, rather than libGDX's relaxed minimal
        // format.
        json.setOutputType(JsonWriter.OutputType.json);
        json.setWriter(jsonWriter);
    }

    /**
     * Handles one raw message from the controller. A null message, or a parsed object without
     * "msg_type", is only logged. A type with no matching case falls through the switch and is
     * ignored, since there is no default branch. JsonReader.parse throws on malformed text, and
     * that exception is not caught here, so it reaches the caller.
     */
    @Override
    public void onMessage(String msg) {
        Gdx.app.log("WebSession: ", "--------> onMessage(): message = " + msg);

        if (msg != null) {
            JsonValue messageJson = new JsonReader().parse(msg);
            Gdx.app.log("WebSession: ", "--------> messageJson = " + messageJson);

            if(messageJson.has("msg_type")) {
                int messageType = messageJson.getInt("msg_type");
                Gdx.app.log("WebSession: ", "------> messageType (int) = " + messageType);

                // message types are the numeric codes of the server protocol
                switch (messageType) {
                    // The other device asks for a session by id: msg_data holds the id, the model
                    // comes from WebSocketController's static lookup, and the reply is a
                    // MSG_SESSION_MODEL message. msg_type is sent as the string form of the code,
                    // and msg_data holds the model already serialized to JSON. The model is
                    // therefore a JSON string inside the outer JSON map. This is the shape the
                    // MSG_SESSION_MODEL case below reads with getString and then fromJson.
                    case PackageType.MSG_MAKE_INIT: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_MAKE_INIT");

                        int sessionId = messageJson.getInt("msg_data");
                        SessionModel receivedSessionModel = WebSocketController.getSessionModel(sessionId);

                        HashMap<String, String> messagesMap = new HashMap();
                        // reply with MSG_SESSION_MODEL
                        messagesMap.put("msg_type", String.valueOf(PackageType.MSG_SESSION_MODEL));
                        // The type name is set to null again before serializing, so the model is
                        // written without a class tag.
                        json.setTypeName(null);
                        messagesMap.put("msg_data", json.toJson(receivedSessionModel));

                        String jsonStr = json.toJson(messagesMap);
                        webSocketController.sendMessage(jsonStr);
                        break;
                    }
                    // Answer to MSG_MAKE_INIT: msg_data is the model as JSON text. This device
                    // joins rather than hosts, so the server flag is cleared before the preconnect
                    // screen is opened with it.
                    case PackageType.MSG_SESSION_MODEL: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_SESSION_MODEL");

                        String modelJson = messageJson.getString("msg_data");
                        SessionModel receivedSessionModel = json.fromJson(SessionModel.class, modelJson);

                        // A model that decodes to null is only logged and no screen change
                        // happens.
                        if (receivedSessionModel != null) {
                            Gdx.app.log("WebSession: ", "--------> receivedSessionModel.name = " + receivedSessionModel.getName() +
                                    " | soldiersList.size = " + receivedSessionModel.getSoldiersListP1().size());

                            receivedSessionModel.setIsDeviceServer(false);
                            openSessionPreconnectScreen(receivedSessionModel);
                        } else {
                            Gdx.app.error("WebSession: ", "------> error: receivedSessionModel is null !");
                        }
                        break;
                    }
                    // A saved session arrives and opens the await screen. Unlike MSG_SESSION_MODEL
                    // and MSG_CONNECT_ACCEPT, the server flag is left as the model carries it.
                    case PackageType.MSG_SESSION_SAVED: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_SESSION_SAVED");

                        String modelJson = messageJson.getString("msg_data");
                        SessionModel receivedSessionModel = json.fromJson(SessionModel.class, modelJson);
                        if (receivedSessionModel != null) {
                            Gdx.app.log("WebSession: ", "--------> receivedSessionModel.name #1 = " + receivedSessionModel.getName() +
                                    " | soldiersList.size = " + receivedSessionModel.getSoldiersListP1().size());

                            Gdx.app.log("WebSession: ", "--------> serverDeviceName = " + receivedSessionModel.getServerDeviceName());

                            openSessionScreen(receivedSessionModel);
                        } else {
                            Gdx.app.error("WebSession: ", "------> error: receivedSessionModel is null !");
                        }
                        break;
                    }
                    // Another device has joined: msg_data is its device name and msg_data2 the
                    // session model as JSON text. Both go to ScreenManager without a null check on
                    // the model.
                    case PackageType.MSG_CLIENT_CONNECTED: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CLIENT_CONNECTED");

                        String clientDeviceName = messageJson.getString("msg_data");
                        String modelJson = messageJson.getString("msg_data2");
                        SessionModel receivedSessionModel = json.fromJson(SessionModel.class, modelJson);

                        Gdx.app.log("WebSession: ", "--------> clientDeviceName = " + clientDeviceName);

                        ScreenManager.getInstance().clientConnected(clientDeviceName, receivedSessionModel);
                        break;
                    }
                    // The connection request was accepted: the model is decoded and marked as a
                    // client-side session, then the await screen is opened rather than the
                    // preconnect screen.
                    case PackageType.MSG_CONNECT_ACCEPT: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CONNECT_ACCEPT");

                        String modelJson = messageJson.getString("msg_data");
                        SessionModel receivedSessionModel = json.fromJson(SessionModel.class, modelJson);

                        if (receivedSessionModel != null) {
                            Gdx.app.log("WebSession: ", "--------> receivedSessionModel.name = " + receivedSessionModel.getName() +
                                    " | soldiersList.size = " + receivedSessionModel.getSoldiersListP1().size());

                            receivedSessionModel.setIsDeviceServer(false);
                            openSessionScreen(receivedSessionModel);
                        } else {
                            Gdx.app.error("WebSession: ", "------> error: receivedSessionModel is null !");
                        }
                        break;
                    }
                    // Another device is in the middle of connecting; only its name, from msg_data,
                    // is passed on.
                    case PackageType.MSG_CLIENT_CONNECTING: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CLIENT_CONNECTING");

                        String clientDeviceName = messageJson.getString("msg_data");
                        Gdx.app.log("WebSession: ", "--------> clientDeviceName = " + clientDeviceName);

                        ScreenManager.getInstance().clientConnecting(clientDeviceName);
                        break;
                    }
                    case PackageType.MSG_CLIENT_DISCONNECTED: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CLIENT_DISCONNECTED");
                        ScreenManager.getInstance().clientDisconnected();
                        break;
                    }
                    // The host started the game; ScreenManager begins loading the level on this
                    // client side.
                    case PackageType.MSG_SESSION_START: {
                        Gdx.app.log("WebSession: ", "--------> messageType = MSG_SESSION_START");

                        ScreenManager.getInstance().startLoadingClientSession();
                        break;
                    }
                    // msg_data and msg_data2 are JSON array texts for player one and player two.
                    // Read as ArrayList with no element type, the code treats each element as a
                    // JsonValue, which GameObject's constructor then reads. Both lists are fully
                    // built before the static LoadingLevelScreen hook receives them.
                    case PackageType.MSG_SOLDIERS_POSITIONS: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_SOLDIERS_POSITIONS");

                        ArrayList<GameObject> p1GameObjects = new ArrayList<>();

                        ArrayList <JsonValue> p1GameObjectsJsonList = (ArrayList<JsonValue>) json
                                .fromJson(ArrayList.class, messageJson.getString("msg_data"));

                        for (JsonValue p1GameObjectPos : p1GameObjectsJsonList) {
                            Gdx.app.log("WebSession: ", "----> p1GameOjbectPos init");
                            Gdx.app.log("WebSession: ", "----> p1GameObjectPos = " + p1GameObjectPos);
                            p1GameObjects.add(new GameObject(p1GameObjectPos));
                        }

                        ArrayList<GameObject> p2GameObjects = new ArrayList<>();

                        ArrayList <JsonValue> p2GameObjectsJsonList = (ArrayList<JsonValue>) json
                                .fromJson(ArrayList.class, messageJson.getString("msg_data2"));

                        for (JsonValue p2GameObjectPos : p2GameObjectsJsonList) {
                            p2GameObjects.add(new GameObject(p2GameObjectPos));
                        }

                        LoadingLevelScreen.receiveSoldiersPositions(p1GameObjects, p2GameObjects);
                        break;
                    }
                    // One enemy move: msg_data is a TurnPackage as JSON text, decoded and handed
                    // to ScreenManager to play back.
                    case PackageType.MSG_ACTION: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_ACTION");

                        String modelJson = messageJson.getString("msg_data");
                        TurnPackage actionTurnPackage = json.fromJson(TurnPackage.class, modelJson);

                        Gdx.app.log("WebSocketListener", "----------> (receive) TurnPackage.soldierState = " + actionTurnPackage.getSoldierState());
                        ScreenManager.getInstance().showEnemyAction(actionTurnPackage);

                        break;
                    }
                    // End of a turn. msg_data is the player number, and msg_data2 and msg_data3
                    // are the two players' soldier-state arrays as JSON text. Nothing is applied
                    // unless both arrays are present and neither is null or the literal text
                    // "null", which is how a serialized null arrives as a string.
                    case PackageType.MSG_ACTION_END: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_ACTION_END");

                        if (messageJson.has("msg_data2") && messageJson.has("msg_data3")) {
                            String p1SoldiersStateList = messageJson.getString("msg_data2");
                            String p2SoldiersStateList = messageJson.getString("msg_data3");

                            Gdx.app.log("WebSession: ", "--------> msgData2 = " + p1SoldiersStateList);
                            Gdx.app.log("WebSession: ", "--------> msgData3 = " + p2SoldiersStateList);

                            if (p1SoldiersStateList != null && !p1SoldiersStateList.equals("null")
                                    && p2SoldiersStateList != null && !p2SoldiersStateList.equals("null")) {

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #1");

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #2");

                                // Each array element comes back as a JsonValue. It is written back
                                // to text with toString and parsed again as a SoldierPosition, so
                                // SoldierPosition's own field mapping decides how the element is
                                // read.
                                ArrayList<SoldierPosition> p1SoldiersStatePos = new ArrayList<>();

                                ArrayList <JsonValue> p1SoldierPositionsList = (ArrayList<JsonValue>) json
                                        .fromJson(ArrayList.class, p1SoldiersStateList);

                                for (JsonValue pos : p1SoldierPositionsList) {
                                    SoldierPosition p1SoldierPos = json
                                            .fromJson(SoldierPosition.class, pos.toString());
                                    p1SoldiersStatePos.add(p1SoldierPos);
                                }

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #3");

                                ArrayList<SoldierPosition> p2SoldiersStatePos = new ArrayList<>();

                                ArrayList <JsonValue> p2SoldierPositionsList = (ArrayList<JsonValue>) json
                                        .fromJson(ArrayList.class, p2SoldiersStateList);

                                for (JsonValue pos : p2SoldierPositionsList) {
                                    SoldierPosition p2SoldierPos = json
                                            .fromJson(SoldierPosition.class, pos.toString());
                                    p2SoldiersStatePos.add(p2SoldierPos);
                                }

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #4");

                                // Soldier states are synchronized before the turn-ending call
                                // below, so that call runs after the received positions have been
                                // applied.
                                LevelScreenMultiplayer
                                        .synchSoldiersStatePos(p1SoldiersStatePos, p2SoldiersStatePos);

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #5");

                                // For example, msg_data 1 ends player one's turn and 2 ends player
                                // two's. Any other number ends neither turn, but the states are
                                // still synced and the vibration still fires.
                                int player_num = messageJson.getInt("msg_data");
                                Gdx.app.log("WebSession: ", "---------> player_num = " + player_num +
                                        " | p1SoldiersStatePos.size = " + p1SoldiersStatePos.size() +
                                        " | p2SoldiersStatePos = " + p2SoldiersStatePos.size());

                                if (player_num == 1) {
                                    LevelScreenMultiplayer.endP1TurnBluetoothReceive();
                                } else if (player_num == 2) {
                                    LevelScreenMultiplayer.endP2TurnBluetoothReceive();
                                }

                                // Vibrates on every accepted turn end, whichever player number
                                // arrived.
                                MainGameActivity.makeVibrate(GameConstants.VIBRATE_YOUR_TURN);

                                Gdx.app.log("WebSession: ", "---------> actionEnd check #6");
                            } else {
                                Gdx.app.log("WebSession: ", "---------> action end error #2");
                            }
                        } else {
                            Gdx.app.log("WebSession: ", "---------> action end error #1");
                        }
                        break;
                    }
                    // The hosting side stopped; ScreenManager reacts to the lost server.
                    case PackageType.MSG_SERVER_STOPPED: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_SERVER_STOPPED");
                        ScreenManager.getInstance().serverStopped();

                        break;
                    }
                    // The reply text comes from ScreenManager and is sent through MainGameActivity
                    // rather than through the controller field.
                    case PackageType.MSG_CONNECTION_OPENED:
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CONNECTION_OPENED");

                        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebConnectionOpened());
                        break;
                    // After a successful connection, the sessions screen is loaded and then shown,
                    // and ads are hidden. All of this is posted to the render thread as one
                    // runnable, so the three steps run together on the next frame.
                    case PackageType.MSG_CONNECTION_SUCCESS: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_CONNECTION_OPENED");

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                ScreenManager.getInstance().loadMultiplayerSessionsScreen();
                                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);

                                MainGameActivity.showAds(false);
                            }
                        });

                        break;
                    }
                    // msg_data is a JSON object as text, mapping session keys to short session
                    // objects. It is parsed with org.json. Each value is turned back into text and
                    // decoded with libGDX Json into a SessionShortModel, stored under the same
                    // key. An empty object yields an empty map, which is still passed on.
                    // getJSONObject throws if a value is not an object.
                    case PackageType.MSG_GET_SERVER_SESSIONS: {
                        Gdx.app.log("WebSession: ", "------> messageType = MSG_GET_SERVER_SESSIONS");

                        String messageData = messageJson.getString("msg_data");
                        Gdx.app.log("WebSession: ", "------> messageData = " + messageData);

                        JSONObject jsonObject = new JSONObject(messageData);

                        Gdx.app.log("WebSession: ", "------------> jsonObject.keySet().size = " + jsonObject.keySet().size());

                        HashMap<String, SessionShortModel> serverSessions = new HashMap<>();
                        Set<String> keys = jsonObject.keySet();

                        for (String key : keys)
                        {
                            JSONObject shortModelJson = jsonObject.getJSONObject(key);

                            if (shortModelJson != null) {
                                SessionShortModel sessionShortModel =
                                        json.fromJson(SessionShortModel.class, shortModelJson.toString());
                                serverSessions.put(key, sessionShortModel);

                                Gdx.app.log("WebSession: ", "--------> sessionShortModel.getName = " + sessionShortModel.getName() +
                                        " | players = " + sessionShortModel.getPlayers() + " | id = " + sessionShortModel.getId());
                            }
                        }

                        // The whole map is handed over at once after the loop, so ScreenManager
                        // never sees a partial list.
                        ScreenManager.getInstance().receivedServerSessions(serverSessions);

                        Gdx.app.log("WebSession: ", "----------> end get_server_sessions <|");
                        break;
                    }
                    // msg_data is a boolean: true when this player won, false when they lost.
                    case PackageType.MSG_GAME_END: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_GAME_END");

                        boolean isWin = messageJson.getBoolean("msg_data");

                        Gdx.app.log("WebSession: ", "---------> isWin = " + isWin);

                        ScreenManager.getInstance().multiplayerGameEnd(isWin);

                        break;
                    }
                    // A single newly created session, as JSON text in msg_data, to be added to the
                    // list already shown.
                    case PackageType.MSG_RECEIVE_NEW_SESSION: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_RECEIVE_NEW_SESSION");

                        SessionShortModel sessionShortModel =
                                json.fromJson(SessionShortModel.class, messageJson.getString("msg_data"));

                        ScreenManager.getInstance().receivedNewSession(sessionShortModel);
                        break;
                    }
                    // The session id is read as a string here, matching the string keys of the map
                    // built in MSG_GET_SERVER_SESSIONS.
                    case PackageType.MSG_REMOVE_SESSION: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_REMOVE_SESSION");

                        String sessionId = messageJson.getString("msg_data");

                        ScreenManager.getInstance().removeServerSession(sessionId);
                        break;
                    }
                    // The joining attempt is refused; the player only gets a toast, and no screen
                    // changes.
                    case PackageType.MSG_SESSION_FULL: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_REMOVE_SESSION");

                        MainGameActivity.sendToastMessage("Session is full !");

                        break;
                    }
                    // The server rejected the token; the controller refreshes it and no other
                    // action is taken here.
                    case PackageType.MSG_BAD_TOKEN: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_BAD_TOKEN");

                        webSocketController.refreshToken();
                        break;
                    }
                    // msg_data is an integer amount of money earned, passed as is.
                    case PackageType.MSG_MONEY_EARNED: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_MONEY_EARNED");

                        int moneyEarned = messageJson.getInt("msg_data");

                        Gdx.app.log("WebSession: ", "----------> moneyEarned = " + moneyEarned);

                        ScreenManager.getInstance().receiveMoneyEarned(moneyEarned);
                        break;
                    }
                    // The session id in msg_data names a session that is already running.
                    case PackageType.MSG_SESSION_RUNNING: {
                        Gdx.app.log("WebSession: ", "--------> msgType = MSG_SESSION_RUNNING");

                        String sessionId = messageJson.getString("msg_data");

                        ScreenManager.getInstance().receivedSessionRunning(sessionId);
                        break;
                    }
                    // msg_data is a JSON array text of shop items. Each element, treated as a
                    // JsonValue, is turned into a ShopItem through its JsonValue constructor. The
                    // collected list is passed on in the array's order.
                    case PackageType.MSG_GET_SESSION_BOOSTS: {
                        Gdx.app.log("WebSession: ", "----------> msgType = MSG_GET_SESSION_BOOSTS");

                        String sessionBoostItems = messageJson.getString("msg_data");
                        ArrayList<ShopItem> boostItems = new ArrayList<>();

                        ArrayList <JsonValue> sessionBoostItemsJsonArr = (ArrayList<JsonValue>) json
                                .fromJson(ArrayList.class, sessionBoostItems);

                        Gdx.app.log("WebSession: ", "------> messageData = " + sessionBoostItems);
                        Gdx.app.log("WebSession: ", "----------> sessionBoostItemsJsonArr.size = " +
                                sessionBoostItemsJsonArr.size());

                        for (JsonValue shopItemJson : sessionBoostItemsJsonArr) {
                            ShopItem sessionBoostItem = new ShopItem(shopItemJson);

                            Gdx.app.log("WebSession: ", "------> sessionBoostItem.name = " + sessionBoostItem.getName() +
                                    " | type = " + sessionBoostItem.getType());
                            boostItems.add(sessionBoostItem);
                        }

                        ScreenManager.getInstance().receivedSessionBoostItems(boostItems);
                        break;
                    }
                    // For this type the handler reads msg_data and msg_data2 and logs msg_data2 as
                    // an error message; nothing else is changed.
                    case PackageType.MSG_USE_SESSION_BOOST: {
                        Gdx.app.log("WebSession: ", "----------> msgType = MSG_USE_SESSION_BOOST");

                        String successfullyUsedBoost = messageJson.getString("msg_data");

                        String errorMsg = messageJson.getString("msg_data2");

                        Gdx.app.error("WebSession: ", "-----------> Error: " + errorMsg);
                        break;
                    }
                    // A boost was applied. msg_data is the item as JSON text, parsed here with
                    // org.json, so ShopItem is built through its JSONObject constructor rather
                    // than the JsonValue one used above. msg_data2 is the session id and msg_data3
                    // the player id. With these, ScreenManager can remove the item from the right
                    // session and player.
                    case PackageType.MSG_USE_SESSION_BOOST_SUCCESS: {
                        Gdx.app.log("WebSession: ", "----------> msgType = MSG_USE_SESSION_BOOST_SUCCESS");

                        Gdx.app.log("WebSession: ", "--------> messageData = " + messageJson.getString("msg_data"));

                        JSONObject jsonObject = new JSONObject(messageJson.getString("msg_data"));
                        String sessionId = messageJson.getString("msg_data2");
                        int playerId = messageJson.getInt("msg_data3");

                        ShopItem boostItem = new ShopItem(jsonObject);

                        Gdx.app.log("WebSession: ", "----------> boostName (successfully used) = " + boostItem.getName());

                        ScreenManager.getInstance().cleanSessionBoostItem(boostItem, sessionId, playerId);
                        break;
                    }
                }
            } else {
                // Parsed JSON without a "msg_type" field cannot be dispatched, so it is logged and
                // dropped.
                Gdx.app.error("WebSession: ", "-----> error: message.msg_type is null !");
            }
        } else {
            Gdx.app.error("WebSession: ", "--------> error: message is null !");
        }
    }

    /**
     * Loads the preconnect screen with the received model, then shows it. Both calls run inside a
     * runnable posted with Gdx.app.postRunnable, so they happen on the render thread on the next
     * frame, whichever thread delivered the message. Loading comes first, so the screen already
     * has its model when it is displayed. The final object parameter is what lets the runnable
     * capture the model.
     */
    private void openSessionPreconnectScreen(final SessionModel sessionModel) {
        Gdx.app.log("WebSession: ", "-------> openSessionPreconnectScreen()");

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("WebSession: ", "-------> loadSessionPreconnectScreen screen call");
                ScreenManager.getInstance().loadSessionPreconnectScreen(sessionModel);

                Gdx.app.log("WebSession: ", "-------> showScreen SESSION_PRECONNECT_SCREEN call");
                ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_PRECONNECT_SCREEN);
            }
        });
    }

    /**
     * Same posted load-then-show pattern as the preconnect path, but loads the web session screen
     * with the model and shows the session await screen. It serves both MSG_SESSION_SAVED and
     * MSG_CONNECT_ACCEPT, so both leave the player on the same waiting screen.
     */
    private void openSessionScreen(final SessionModel sessionModel) {
        Gdx.app.log("WebSession: ", "-------> openSessionScreen()");

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("WebSession: ", "-------> loadWebSession screen call");
                ScreenManager.getInstance().loadWebSessionScreen(sessionModel);

                Gdx.app.log("WebSession: ", "-------> showScreen BLUETOOTH_SESSION_SCREEN call");
                ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
            }
        });
    }
}
