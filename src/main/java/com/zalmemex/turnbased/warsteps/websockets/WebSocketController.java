/*
 * Wraps one secure WebSocket connection to a fixed address, port and optional path, forwarding
 * incoming text packets to a single WebSocketListener. When the server closes with the
 * UNACCEPTABLE code, the user is logged out. Outgoing messages are remembered one at a time so
 * that, after refreshToken obtains a new access token over the REST service, sendRepeatedMessage
 * can resend the last message with a fresh "msg_token" field. The expected order is
 * setWebSocketListener and connect before sendMessage, and refreshToken then triggers the replay
 * asynchronously from its callback. getSessionModel is a standalone builder for a fixed two-player
 * test session.
 */
package com.zalmemex.turnbased.warsteps.websockets;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.github.elmeno.websocket.WebSocket;
import com.github.elmeno.websocket.WebSocketAdapter;
import com.github.elmeno.websocket.data.WebSocketCloseCode;
import com.github.elmeno.websocket.data.WebSocketException;
import com.github.elmeno.websocket.net.ExtendedNet;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WebSocket client implementation.
 * Uses libgdx-websocket extension to make inter-platform connections with websocket server.
 */
public class WebSocketController {

    private static final String TAG = WebSocketController.class.toString();
    WebSocket socket;
    String address;
    int port;
    /**
     * Optional path appended after the port; null means connecting to address:port alone.
     */
    String content = null;
    WebSocketListener webSocketListener;
    /**
     * Raw text of the most recent message passed to sendMessage, kept for one replay by
     * sendRepeatedMessage, which clears it; it has to be JSON object text for that replay to
     * parse.
     */
    String lastMessageSent;

    public WebSocketController(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public WebSocketController(String address, int port, String content) {
        this.address = address;
        this.port = port;
        this.content = content;
    }

    public void setWebSocketListener(WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    public void connect(){
        // For address "example.host", port 443 and content "game" this logs
        // 'example.host:443/game'; with null content it logs 'example.host:443'.
        Gdx.app.log(TAG, "--------> connectSocket() to '" + address
                + ":" + port + (content != null ? ("/" + content + "'") : "'")
        );
        try {
            // Both branches open a secure socket; the path argument is passed only when content
            // was given.
            if (content != null) {
                socket = ExtendedNet.getNet().newSecureWebSocket(address, port, content);
            } else {
                socket = ExtendedNet.getNet().newSecureWebSocket(address, port);
            }

            socket.addListener(new WebSocketAdapter() {
                @Override
                public boolean onOpen(WebSocket webSocket) {
                    Gdx.app.log("WebSession: ", "----> socket: Connected!");
                    return true;
                }

                @Override
                public boolean onClose(WebSocket webSocket, WebSocketCloseCode code, String reason) {
                    Gdx.app.log("WebSession: ","----> socket: Disconnected - status: " + code + ", reason: " + reason);
                    // Compared by numeric code, so any close carrying the UNACCEPTABLE value ends
                    // the local session with an authorization error.
                    if (code.getCode() == WebSocketCloseCode.UNACCEPTABLE.getCode()) {
                        AuthController.logoutWithError("Authorization required");
                    }
                    return true;
                }

                @Override
                public boolean onMessage(WebSocket webSocket, String packet) {
                    Gdx.app.log("WebSession: ","----> socket: Got message: " + packet);
                    // Calls the listener directly, so setWebSocketListener has to run before the
                    // first packet arrives.
                    webSocketListener.onMessage(packet);
                    return true;
                }
            });

            // The listener is attached first so its callbacks are in place when the connection
            // opens.
            socket.connect();
        } catch (WebSocketException e){
            Gdx.app.error(TAG, "----------> WebSocketException: unable to connect to socket server '"
                    + address + ":" + port + "'");
            Gdx.app.error(TAG, "----------> error: " + e.getMessage());
        }
    }

    public void sendMessage(String msg){
        Gdx.app.log("WebSession: ", "------> sendMessage() message = " + msg);
        if (socket != null) {
            // Stored before the send attempt, so even a message whose send throws stays available
            // for replay after a token refresh.
            lastMessageSent = msg;
            try {
                socket.send(msg);
            } catch (WebSocketException e){
                Gdx.app.error(TAG, "-----------> socket.send exception ! e = " + e.getMessage());
            }
        } else {
            // Reached when connect was never called or failed before creating the socket; the
            // message is dropped and not stored for replay.
            Gdx.app.error("WebSession: ", "-----> error: socket is null !");
        }
    }

    public void closeSession(){
        socket.close();
    }

    public void refreshToken(){
        Gdx.app.log(TAG, "--------> refreshToken() websockets");
        AuthController authController = new AuthController();
        // Declared final so the asynchronous callback below can update and save this same model.
        final JwtResponseModel jwtResponseModel = authController.getJwtTokenModel();
        if (jwtResponseModel != null) {
            if (jwtResponseModel.getRefreshToken() != null) {
                Gdx.app.log(TAG, "--------> jwtResponseModel.refreshToken is present");
                // enqueue runs the request asynchronously, so refreshToken returns before the
                // token is updated and the replay is sent.
                MainGameActivity.getRestService().refreshToken(jwtResponseModel.getRefreshToken()).enqueue(new Callback<MyResponse<JwtResponseModel, ErrorApi>>() {
                    @Override
                    public void onResponse(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Response<MyResponse<JwtResponseModel, ErrorApi>> response) {
                        if (response.body() != null) {
                            if (response.body().getResult() != null){
                                JwtResponseModel jwtUpdatedResponse = response.body().getResult();
                                Gdx.app.log(TAG, "----------> jwtUpdatedResponse.token received");
                                // Only the access token and expiry are copied; the stored refresh
                                // token is kept, and the merged model is saved before the replay
                                // uses the new access token.
                                jwtResponseModel.setAccessToken(jwtUpdatedResponse.getAccessToken());
                                jwtResponseModel.setExpireDate(jwtUpdatedResponse.getExpireDate());
                                authController.saveJwtToken(jwtResponseModel);
                                sendRepeatedMessage(jwtUpdatedResponse.getAccessToken()); // Re-send again
                            } else if (response.body().getError() != null) {
                                ErrorApi error = response.body().getError();
                                Gdx.app.log(TAG, "--------> error.code = " + error.getCode() + " | error.msg = " + error.getMessage());
                                // Only a 403 code forces logout; other API errors are just logged.
                                if (error.getCode().intValue() == 403) {
                                    AuthController.logoutWithError("Auth require!");
                                }
                            } else {
                                Gdx.app.error(TAG, "------> Unknown error ! refreshToken()");
                            }
                        } else {
                            Gdx.app.error(TAG, "------> response.body() is null !");
                        }
                    }

                    @Override
                    public void onFailure(Call<MyResponse<JwtResponseModel, ErrorApi>> call, Throwable t) {
                        Gdx.app.error(TAG, "------> onFailure() refreshToken request failed", t);
                        // A network failure leaves the stored token and lastMessageSent unchanged.
                        MainGameActivity.sendErrorToastMessage("Missing internet connection");
                    }
                });
            } else {
                Gdx.app.error(TAG, "------> refresh token is null !");
            }
        }
    }

    public void sendRepeatedMessage(String msgToken){
        Gdx.app.log(TAG, "--------> sendRepeatedMessage() lastMessageSent = " + lastMessageSent);
        // Does nothing unless a message is pending and a socket exists.
        if (lastMessageSent != null && socket != null) {
            // Adds or replaces msg_token on the stored JSON object; every other field is resent as
            // it was.
            JSONObject jsonObject = new JSONObject(lastMessageSent);
            jsonObject.put("msg_token", msgToken);
            Gdx.app.log(TAG, "-------> jsonObject (to repeat send) prepared with new msg_token");
            socket.send(jsonObject.toString());
            // Cleared after sending, so each stored message is replayed at most once.
            lastMessageSent = null;
        }
    }

    /**
     * Builds a test session model with one soldier per team.
     *
     * @param serverPort value used as the session id
     * @return the session model
     */
    public static SessionModel getSessionModel(int serverPort) {
        // The session id comes straight from the argument; for example, port 8080 gives sessid
        // 8080.
        SessionModel sess = new SessionModel();
        sess.setSessid(serverPort);
        sess.setName("Test web session");
        sess.setMapName("Plate");
        sess.setTeamP1("green");
        sess.setTeamP2("blue");
        sess.setIsTimerOn(false);
        ArrayList<SoldierModel> soldiersListP1 = new ArrayList<>();
        ArrayList<SoldierModel> soldiersListP2 = new ArrayList<>();
        // soldier 1 person1 (green)
        SoldierModel soldiersP1Model = new SoldierModel();
        // Each team gets one level-1 soldier with 100 of 100 health, zero experience and the step
        // allowance GameConstants gives for level 1; ids 1 and 2 tell them apart.
        soldiersP1Model.setId(1);
        soldiersP1Model.setName("Dave");
        soldiersP1Model.setLevel(1);
        soldiersP1Model.setMaxHealth(100);
        soldiersP1Model.setHealth(100);
        soldiersP1Model.setSteps(GameConstants.getSoldierLevelSteps(1));
        soldiersP1Model.setExperience(0);
        soldiersP1Model.setTeamColor("green");
        soldiersListP1.add(soldiersP1Model);
        // soldier person 2 (blue)
        SoldierModel soldiersP2Model = new SoldierModel();
        soldiersP2Model.setId(2);
        soldiersP2Model.setName("Bob");
        soldiersP2Model.setLevel(1);
        soldiersP2Model.setMaxHealth(100);
        soldiersP2Model.setHealth(100);
        soldiersP2Model.setSteps(GameConstants.getSoldierLevelSteps(1));
        soldiersP2Model.setExperience(0);
        soldiersP2Model.setTeamColor("blue");
        soldiersListP2.add(soldiersP2Model);
        // install soldiers
        sess.setSoldiersListP1(soldiersListP1);
        sess.setSoldiersListP2(soldiersListP2);
        sess.setServerDeviceName("Client1");
        // Marks this device as the server side of the test session.
        sess.setIsDeviceServer(true);
        return sess;
    }

    // CALLBACKS ///

    /**
     * Listener interface for socket actions callbacks.
     */
    public interface WebSocketListener {

        /**
         * Receives each raw text packet as delivered to the socket's onMessage, after it has been
         * logged.
         */
        void onMessage(String packet);

    }

}
