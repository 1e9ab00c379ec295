/*
 * Forwards each level to android.util.Log under the one tag "Logger", with the caller's tag
 * prefixed to the text. For example, error("LogParser", "bad") logs "LogParser -> bad" at error
 * level.
 */
package com.brivotec.gasdetectapp.utility;

import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class Logger {
    public static final boolean DEBUGGING_BUILD = true;
    public static final String TAG = "Logger";

    public static void debug(String tag, String message) {
        Log.d(TAG , tag + " -> " + message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG , tag + " -> " + message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG , tag + " -> " + message);
    }

    public static void verbose(String tag, String message) {
        Log.v(TAG , tag + " -> " + message);
    }
    public static void warn(String tag, String message) {
        Log.w(TAG , tag + " -> " + message);
    }
}
