/*
 * Thin wrappers that show a short toast from a string resource on the SDK's context, and start an
 * activity from a given one.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public abstract class Navigator {
    public static void showToast(int messageRes) {
        Toast.makeText(SdkConfig.getContext(), messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
