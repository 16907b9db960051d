package com.github.elmeno.websocket.data;

/** Describes WebSocket close codes. */
public enum WebSocketCloseCode {
    NORMAL(1000),
    AWAY(1001),
    UNCONFORMED(1002),
    UNACCEPTABLE(1003),
    NONE(1005),
    ABNORMAL(1006),
    INCONSISTENT(1007),
    VIOLATED(1008),
    OVERSIZE(1009),
    UNEXTENDED(1010),
    UNEXPECTED(1011),
    INSECURE(1015);

    private final int code;

    private WebSocketCloseCode(final int code) {
        this.code = code;
    }

    /** @return integer code representing this type of close reason. */
    public int getCode() {
        return code;
    }

    /**
     * @param closeCode a packet close code, presumably received from the server.
     * @return matching enum value.
     * @throws WebSocketException in case of an unknown, unexpected close code. */
    public static WebSocketCloseCode getByCode(final int closeCode) throws WebSocketException {
        // 1015 is handled first because it lies outside the contiguous range used by the index
        // math below.
        if (closeCode == INSECURE.code) {
            return INSECURE;
        }
        // 1004 has no constant, and 1012 to 1014 are rejected along with codes outside 1000 to
        // 1011.
        if (closeCode < NORMAL.code || closeCode > UNEXPECTED.code || closeCode == 1004) {
            throw new WebSocketException("Unexpected close code: " + closeCode);
        }
        // Relies on declaration order. 1000 to 1003 are ordinals 0 to 3, and 1005 to 1011 shift
        // down by one for the 1004 gap. For example, 1008 gives 1008 - 1001 = 7, which is
        // VIOLATED. Reordering or inserting constants breaks this.
        if (closeCode < 1004) {
            return values()[closeCode - 1000];
        } else {
            return values()[closeCode - 1001];
        }
    }

    /**
     * This is a less strict alternative to {@link #getByCode(int)}, which will not throw an exception in case of an
     * unknown code. It will simply return a replacement value instead.
     *
     * @param closeCode a packet close code, presumably received from the server.
     * @param defaultValue default value returned in case of an unknown close code.
     * @return matching enum value.
     * @see #getByCode(int) */
    public static WebSocketCloseCode getByCodeOrElse(final int closeCode, final WebSocketCloseCode defaultValue) {
        if (closeCode == INSECURE.code) {
            return INSECURE;
        }
        // Same bounds as getByCode, but returns defaultValue instead of throwing. defaultValue may
        // be null.
        if (closeCode < NORMAL.code || closeCode > UNEXPECTED.code || closeCode == 1004) {
            return defaultValue;
        }
        if (closeCode < 1004) {
            return values()[closeCode - 1000];
        } else {
            return values()[closeCode - 1001];
        }
    }
}
