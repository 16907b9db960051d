/*
 * Formats milliseconds as hours:minutes:seconds, dropping leftover milliseconds: 3725999 ms gives
 * 01:02:05, and hours above 99 print wider.
 */
package com.zalmemex.turnbased.warsteps.utils;

public class MyTimeUtils {

    public static String formatTime(long timeMillis) {
        long totalSeconds = timeMillis / 1000;

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
