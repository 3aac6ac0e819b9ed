/*
 * Debug logging entry points; both methods ignore their arguments entirely.
 */
package com.garvofen.flashcode.utils;

public class LogUtils {
    
    public static void debug(String TAG, String msg) {
    }

    public static void debugLong(String TAG, String msg) {
    }
}
