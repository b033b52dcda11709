/*
 * Wraps one private SharedPreferences file, fetched anew from SdkConfig's context on every call,
 * so no read or write works before a context is set.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value settings, kept in the shared preferences of the SDK's context.
 */
public abstract class Preferences {
    private static final String NAME = "m4399_operate_preferences";

    private static SharedPreferences prefs() {
        // A null context from SdkConfig makes this throw NullPointerException, so Builder's
        // constructor or apply must have run first.
        return SdkConfig.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
