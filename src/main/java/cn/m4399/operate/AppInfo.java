/*
 * Reports facts about the running app for the SDK: whether this process is in the foreground, the
 * SDK's own fixed version, and the game box package's version when it is installed. The game box
 * getters each query the package manager afresh through gameBox, which turns a missing package
 * into null, so their "" and 0 results stand for not installed. Every lookup uses the context held
 * by SdkConfig, so that context must be set before any of them is called.
 */
package cn.m4399.operate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

import org.json.JSONObject;

public abstract class AppInfo {
    private static final String SDK_VERSION_NAME = "1.0";
    private static final int SDK_VERSION_CODE = 1;
    /**
     * The package of the game box app whose version the SDK reports.
     */
    static final String GAME_BOX_PACKAGE = "cn.m4399.gamebox";

    /**
     * @return whether this app's process is in the foreground.
     */
    public static boolean isForeground() {
        ActivityManager am = (ActivityManager) SdkConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service or a null process list both end in false, as does a list that
        // lacks this process's pid.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts. A process that is merely visible or
                    // running a service returns false.
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Writes the device's own info to the log after a failed start, to compare with the server's.
     */
    public static void restore(JSONObject deviceInfo) {
        Logger2.info("device info: " + deviceInfo);
    }

    public static String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * @return the game box's package info, or null when it is not installed.
     */
    static PackageInfo gameBox() {
        try {
            // Flags of 0 ask for the basic package info only. A missing package throws, and the
            // catch turns that into null.
            return SdkConfig.getContext().getPackageManager().getPackageInfo(GAME_BOX_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the game box's version name, or "" when it is not installed.
     */
    public static String getGameBoxVersionName() {
        PackageInfo info = gameBox();
        return info == null ? "" : info.versionName;
    }

    /**
     * @return the game box's version code, or 0 when it is not installed.
     */
    public static int getGameBoxVersionCode() {
        PackageInfo info = gameBox();
        return info == null ? 0 : info.versionCode;
    }
}
