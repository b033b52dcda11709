/*
 * Answers device capability questions for the SDK's pages from the running Android API level
 * alone.
 */
package cn.m4399.operate;

import android.os.Build;

/**
 * What the device can do for the SDK's pages.
 */
public abstract class Env {
    /**
     * @return whether the system can record the screen (MediaProjection, Android 5.0 on).
     */
    public static boolean isScreenRecordSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
