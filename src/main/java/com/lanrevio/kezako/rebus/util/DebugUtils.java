/*
 * Provides a static debug helper, exportDatabase, which ignores its argument and returns an empty
 * string.
 */
package com.lanrevio.kezako.rebus.util;

public class DebugUtils {

    public static String exportDatabase(String databaseName) {
        return "";
    }
}
