/*
 * Opens a progress dialog the player cannot cancel. show builds it, sets the message from a string
 * resource id, shows it at once and returns it so the caller can dismiss it.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message, which the player cannot cancel.
 */
public class LoadingDialog extends ProgressDialog {
    private LoadingDialog(Activity activity) {
        super(activity);
    }

    public static LoadingDialog show(Activity activity, int message) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getString(message));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
