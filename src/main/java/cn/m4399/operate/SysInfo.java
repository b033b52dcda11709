/*
 * Reports whether a network is connected and its kind, from ConnectivityManager's active network,
 * plus the platform version read once at class load.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public abstract class SysInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String osVersion = Build.VERSION.RELEASE;

    private static NetworkInfo activeNetwork() {
        Context context = SdkConfig.getContext();
        // Without a context in SdkConfig there is no network info, so the network reads as
        // unavailable and its type as "none".
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkUnavailable() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is still connecting counts as unavailable.
        return info == null || !info.isConnected();
    }

    /**
     * @return "wifi", "mobile", "other", or "none" without a connection.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other connected type, such as Ethernet or Bluetooth, reads "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
