/*
 * Ends a user's session along two paths. logoutAndClearCache works on a user passed in. logoutUser
 * reads the current user from ProviderRegistry and also resets init state, the database, the
 * session listener and the account store. Both send the user's state to the oauth-out endpoint
 * only when the user is valid, clear the sync store when one exists, and clear cloud game state.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.LogoutCallback;
import cn.m4399.operate.Preferences;
import cn.m4399.operate.SdkInitializer;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.provider.UserModel;

import cn.m4399.operate.Http.HttpClient;

import java.util.Map;

abstract class AccountLogoutHelper {

    /**
     * The cloud ext preference is reset to an empty string on every call, even when the user is
     * invalid and cleanCache is false.
     */
    static void logoutAndClearCache(UserModel user, boolean cleanCache) {
        if (user.isValid()) {
            notifyOauthOut(user);
        }

        if (ProviderRegistry.getInstance().getSyncStore() != null) ProviderRegistry.getInstance().getSyncStore().clear();

        if (cleanCache) {
            // Clear cached game state.
            CloudStateCleaner.clear();
        }

        Preferences.putString("key_cloud_ext", "");
    }

    /**
     * Logout user, clear all of user's data cached locally and notify the session listener.
     */
    static void logoutUser(boolean notifyListener) {
        UserModel user = ProviderRegistry.getInstance().getUser();
        if (user.isValid()) {
            if (ProviderRegistry.getInstance().getSyncStore() != null) ProviderRegistry.getInstance().getSyncStore().clear();

            // Unlike notifyOauthOut, which builds params for the user's uid, this request starts
            // from the registry's default params.
            Map<String, String> params = ProviderRegistry.getInstance().createParams();
            params.put("state", user.state);
            HttpClient.newRequest().url("https://api.example/openapiv2/oauth-out.html")
                    .params(params)
                    .send();
        }

        // Clear cached game state.
        CloudStateCleaner.clear();

        SdkInitializer.onInitFinished(false, new LogoutCallback());

        ProviderRegistry.getInstance().getDatabase().clear();

        SessionManager.SessionListener listener = SessionManager.getInstance().getListener();
        if (listener != null) {
            listener.onLogout(notifyListener, new LogoutCallback());
        }

        // Runs last, after the database has been cleared and the session listener has been told.
        AccountStore.refresh(ProviderRegistry.getInstance().getAccountKey());
    }

    private static void notifyOauthOut(UserModel user) {
        // Notify server that the user logged out.
        Map<String, String> params = ProviderRegistry.getInstance().requestParamsOf(user.uid);
        params.put("state", user.state);
        HttpClient.newRequest().url("https://api.example/openapiv2/oauth-out.html")
                .params(params)
                .send();
    }
}
