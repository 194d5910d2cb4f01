/*
 * Detects the device ROM by running getprop and caches a positive match in a static field.
 */
package com.quarador.android.bbt.modulemedia.audio.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RomUtils {

    /**
     * Set only on a match; while it is null, every isRomType call runs getprop again.
     */
    private static String romName;

    public static boolean isEmui() {
        return RomUtils.isRomType("EMUI");
    }

    /**
     * Only one ROM type is recognised, so any other non-null argument returns false.
     */
    public static boolean isRomType(String romType) {
        if (romName != null)
            return TextUtils.equals(romName, romType);
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        }
        return TextUtils.equals(romName, romType);
    }

    /**
     * Returns the first line that getprop prints for the property, or null if the process cannot
     * be started or read.
     */
    public static String getSystemProperty(String propName) {
        String localLine;
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            localLine = bufferedReader.readLine();
            bufferedReader.close();
            return localLine;
        } catch (IOException ex) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
