/*
 * Writes the SDK's log under one tag through android.util.Log. verbose and debug check isEnabled,
 * which needs an SdkConfig that is debuggable, so they write nothing before a config exists. info
 * and error always write.
 */
package cn.m4399.operate;

import android.util.Log;

/**
 * The SDK's log. Verbose and debug lines are written only while the config is debuggable.
 */
public abstract class Logger2 {
    private static final String TAG = "OperateSDK";
    private static final int CHUNK = 3000;

    public static boolean isEnabled() {
        SdkConfig config = SdkConfig.getInstance();
        return config != null && config.isDebuggable();
    }

    public static void verbose(String format, Object... args) {
        if (isEnabled()) {
            // String.format runs only when logging is enabled, so a format that does not match its
            // arguments throws only then.
            Log.v(TAG, String.format(format, args));
        }
    }

    public static void debug(String format, Object... args) {
        if (isEnabled()) {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Writes a long text in pieces, as one log line is limited.
     */
    public static void dump(String text) {
        // A 7000-character text goes out as pieces of 3000, 3000 and 1000 characters. An empty
        // text writes nothing.
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.d(TAG, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }
}
