/*
 * Thin wrappers that pass a tag and message to Android's Log at info and error level.
 */
package com.cocos.game;

import android.util.Log;

/**
 * The ad bridge's log.
 */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
