/*
 * Lazily parses a JSON object of options from preferences and hands out that same object, so
 * callers change it in place and call save to write it back.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options that the SDK's pages keep across sessions, in preferences.
 */
public class SyncStore {
    private static final String KEY = "key_sync_options";
    private JSONObject options;

    public JSONObject getOptions() {
        if (options == null) {
            try {
                // Uses "{}" when nothing is stored; text that fails to parse gives an empty
                // object.
                options = new JSONObject(Preferences.getString(KEY, "{}"));
            } catch (JSONException e) {
                options = new JSONObject();
            }
        }
        return options;
    }

    public void save() {
        Preferences.putString(KEY, getOptions().toString());
    }

    public void clear() {
        // Keeps an empty object rather than null, so getOptions does not reload from preferences.
        options = new JSONObject();
        Preferences.remove(KEY);
    }
}
