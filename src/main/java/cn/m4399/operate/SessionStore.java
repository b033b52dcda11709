/*
 * Caches the session configuration in a static field and mirrors it as text in preferences, so
 * load can rebuild it after the process restarts.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the configuration the server sent at the start of the session, in memory and preferences.
 */
public abstract class SessionStore {
    private static final String KEY = "key_session_config";
    private static JSONObject session;

    public static void save(JSONObject data) {
        session = data;
        // String.valueOf turns null into the text "null", which load later fails to parse and then
        // answers null.
        Preferences.putString(KEY, String.valueOf(data));
    }

    /**
     * @return the configuration last saved, or null when there is none.
     */
    public static JSONObject load() {
        if (session == null) {
            try {
                String stored = Preferences.getString(KEY, "");
                // A missing entry leaves session null, so each later load reads preferences again
                // until save runs.
                session = stored.isEmpty() ? null : new JSONObject(stored);
            } catch (JSONException e) {
                session = null;
            }
        }
        return session;
    }
}
