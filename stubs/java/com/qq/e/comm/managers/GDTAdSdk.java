package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network SDK's entry point (the real SDK is not part of this project): start
 * answers on the main thread, and fails when initWithoutStart was never given an app id.
 */
public final class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartFailed(Exception e);

        void onStartSuccess();
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
            } else {
                listener.onStartSuccess();
            }
        });
    }
}
