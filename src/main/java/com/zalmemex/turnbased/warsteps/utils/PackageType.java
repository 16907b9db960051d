/*
 * Defines the vocabulary of multiplayer messages and a mutable envelope that carries one of them.
 * The int constants are message-type codes. The String constants are field keys that equal the
 * envelope's field names. Every instance starts out carrying the global auth token if one is set,
 * and callers fill the remaining fields through setters.
 */
package com.zalmemex.turnbased.warsteps.utils;

public class PackageType {
    /**
     * Codes run from 1 to 29 with no gaps or repeats; a new message type needs an unused number so
     * it cannot be confused with an existing one.
     */
    public static final int MSG_MAKE_INIT = 1;
    public static final int MSG_SESSION_MODEL = 2;
    public static final int MSG_SESSION_SAVED = 3;
    public static final int MSG_CLIENT_READY = 4;
    public static final int MSG_ACTION = 5;
    public static final int MSG_ACTION_END = 6;
    public static final int MSG_CLIENT_CONNECTED = 7;
    public static final int MSG_SESSION_START = 8;
    public static final int MSG_SOLDIERS_POSITIONS = 9;
    public static final int MSG_SOLDIER_VISIBLE = 10;
    public static final int MSG_CLIENT_DISCONNECTED = 11;
    public static final int MSG_SERVER_STOPPED = 12;
    public static final int MSG_CONNECTION_OPENED = 13;
    public static final int MSG_CONNECTION_SUCCESS = 14;
    public static final int MSG_GET_SERVER_SESSIONS = 15;
    public static final int MSG_JOIN_SESSION = 16;
    public static final int MSG_GAME_END = 17;
    public static final int MSG_RECEIVE_NEW_SESSION = 18;
    public static final int MSG_REMOVE_SESSION = 19;
    public static final int MSG_SESSION_FULL = 20;
    public static final int MSG_BAD_TOKEN = 21;
    public static final int MSG_MONEY_EARNED = 22;
    public static final int MSG_SESSION_RUNNING = 23;
    public static final int MSG_GET_SESSION_BOOSTS = 24;
    public static final int MSG_USE_SESSION_BOOST = 25;
    public static final int MSG_USE_SESSION_BOOST_SUCCESS = 26;
    public static final int MSG_CLIENT_CONNECTING = 27;
    public static final int MSG_NEXT_TO_SESSION = 28;
    public static final int MSG_CONNECT_ACCEPT = 29;

    /**
     * Each key string equals the name of the matching private field below. Renaming a field
     * without changing its key (or the reverse) breaks that correspondence.
     */
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_DATA = "msg_data";
    public static final String MSG_DATA2 = "msg_data2";
    public static final String MSG_DATA3 = "msg_data3";
    public static final String MSG_DATA4 = "msg_data4";
    public static final String MSG_DEVICE_ID = "msg_device_id";
    public static final String MSG_SESS_ID = "msg_sess_id";
    public static final String MSG_TOKEN = "msg_token";

    /**
     * Every field is a String, including msg_type, although the codes above are ints. A code has
     * to be converted to text to be stored here, e.g. setMsg_type(String.valueOf(MSG_ACTION))
     * stores "5".
     */
    private String msg_type;
    private String msg_data;
    private String msg_data2;
    private String msg_data3;
    private String msg_data4;
    private String msg_device_id;
    private String msg_sess_id;
    private String msg_token;

    /**
     * The token is copied once, at construction. If AUTH_TOKEN is null, msg_token stays null until
     * setMsg_token is called, and later changes to AUTH_TOKEN do not reach existing instances.
     */
    public PackageType() {
        if(GameConstants.AUTH_TOKEN != null) {
            this.msg_token = GameConstants.AUTH_TOKEN;
        }
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_data() {
        return msg_data;
    }

    public void setMsg_data(String msg_data) {
        this.msg_data = msg_data;
    }

    public String getMsg_data2() {
        return msg_data2;
    }

    public void setMsg_data2(String msg_data2) {
        this.msg_data2 = msg_data2;
    }

    public String getMsg_data3() {
        return msg_data3;
    }

    public void setMsg_data3(String msg_data3) {
        this.msg_data3 = msg_data3;
    }

    public String getMsg_data4() {
        return msg_data4;
    }

    public void setMsg_data4(String msg_data4) {
        this.msg_data4 = msg_data4;
    }

    public String getMsg_device_id() {
        return msg_device_id;
    }

    public void setMsg_device_id(String msg_device_id) {
        this.msg_device_id = msg_device_id;
    }

    public String getMsg_sess_id() {
        return msg_sess_id;
    }

    public void setMsg_sess_id(String msg_sess_id) {
        this.msg_sess_id = msg_sess_id;
    }

    public String getMsg_token() {
        return msg_token;
    }

    public void setMsg_token(String msg_token) {
        this.msg_token = msg_token;
    }
}
