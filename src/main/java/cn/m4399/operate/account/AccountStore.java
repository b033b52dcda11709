/*
 * Reads and clears a user stored as JSON text in preferences: refresh parses the entry for a key
 * into a UserModel and gives it to ProviderRegistry, while clear drops the entry.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Preferences;
import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user of the game, stored in preferences under the game's account key.
 */
public class AccountStore {
    private final String key;

    public AccountStore(String key) {
        this.key = key;
    }

    public void clear() {
        // Only preferences change; the registry keeps its current user until refresh runs.
        Preferences.remove(key);
    }

    /**
     * Makes the user stored under the key the current one; an empty user when none is stored.
     */
    public static void refresh(String key) {
        UserModel user = new UserModel();
        try {
            user.parse(new JSONObject(Preferences.getString(key, "{}")));
        } catch (JSONException e) {
            // A parse error discards any fields already read, so the registry still gets a fresh
            // empty user.
            user = new UserModel();
        }
        ProviderRegistry.getInstance().updateUser(user);
    }
}
