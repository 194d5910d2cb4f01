/*
 * Turns a minute count string into Chinese text, e.g. "135" gives 2小时15分钟. Non-numeric input
 * throws NumberFormatException.
 */
package com.quarador.android.splat.download.c;

public class DurationFormatter {

    public static String formatMinutes(String duration) {
        int minutes = Integer.parseInt(duration);
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + minutes % 60 + "分钟";
    }
}
