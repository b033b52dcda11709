package com.cocos.lib;

/**
 * Stand-in for the game engine's script bridge (the engine is not part of this project). Native
 * code sets its callback and sends to the script; the script's side (a test or the example) hears
 * those sends through setScriptCallback and calls native code with sendToNative. All on one thread.
 */
public final class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback nativeCallback;
    private static ICallback scriptCallback;

    public static void setCallback(ICallback callback) {
        nativeCallback = callback;
    }

    public static void sendToScript(String arg0, String arg1) {
        if (scriptCallback != null) {
            scriptCallback.onScript(arg0, arg1);
        }
    }

    public static void setScriptCallback(ICallback callback) {
        scriptCallback = callback;
    }

    public static void sendToNative(String arg0, String arg1) {
        // Throws NullPointerException before setCallback, unlike the Cocos engine, whose
        // script-to-native call skips a missing callback.
        nativeCallback.onScript(arg0, arg1);
    }
}
