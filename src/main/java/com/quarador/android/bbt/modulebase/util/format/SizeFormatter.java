/*
 * Turns a byte count into a two-decimal string with a B, K, M or G suffix, using 1024 as the step
 * between units.
 */
package com.quarador.android.bbt.modulebase.util.format;

public class SizeFormatter {
    /**
     * The bounds are checked from smallest up, so 1536 lands in the second branch: 1536 / 1024 =
     * 1.5, giving "1.50K". Negative sizes are below 1024 and print as bytes.
     */
    public static String formatSize(long rawSize) {
        String result = "";
        if (rawSize < 1024) {
            result = String.format("%.2f", (double) rawSize) + "B";
        } else if (rawSize < 1024 * 1024) {
            result = String.format("%.2f", ((double) rawSize) / 1024) + "K";
        } else if (rawSize < 1024 * 1024 * 1024) {
            result = String.format("%.2f", ((double) rawSize) / (1024 * 1024)) + "M";
        } else {
            result = String.format("%.2f", ((double) rawSize) / (1024 * 1024 * 1024)) + "G";
        }
        // When zero formats as "0.00B" it is shortened to "0B", while 5 still gives "5.00B".
        return result.equals("0.00B") ? "0B" : result;
    }
}
