/*
 * Turns a page action parsed from JSON into an effect on an activity. Action.parse fills the type
 * and target, and perform dispatches on the type: for "url" it opens the target as a view intent
 * through Navigator, for "toast" it shows the target as a short toast, and for any other type it
 * logs.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Carries out what a page asks for: open an address, or show a text.
 */
public abstract class ActionRouter {
    /**
     * Opens the action's address outside the SDK for "url", shows its text for "toast"; other
     * types do nothing.
     */
    public static void perform(Activity activity, Action action) {
        if ("url".equals(action.type)) {
            Navigator.startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(action.target)));
        } else if ("toast".equals(action.type)) {
            Toast.makeText(activity, action.target, Toast.LENGTH_SHORT).show();
        } else {
            Logger2.info("unknown action: " + action.type);
        }
    }

    /** An action of a page: {"type": "url" or "toast", "target": the address or the text}. */
    public static class Action {
        String type;
        String target;

        public void parse(JSONObject json) {
            // optString gives "" for a missing key, so an action without a type falls to the
            // logged branch.
            type = json.optString("type");
            target = json.optString("target");
        }
    }
}
