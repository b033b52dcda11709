/*
 * Holds the signed-in user's uid, state and name as strings that are never null, both after
 * construction and after parse.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The signed-in user; empty fields mean nobody is signed in.
 */
public class UserModel {
    public String uid = "";
    public String state = "";
    public String name = "";

    public boolean isValid() {
        // Both uid and state must be non-empty; the name is not checked.
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    /**
     * Reads "uid", "state" and "name"; a missing field becomes "".
     */
    public void parse(JSONObject json) {
        // Every field is overwritten, so a field missing from the JSON clears the earlier value.
        uid = json.optString("uid");
        state = json.optString("state");
        name = json.optString("name");
    }
}
