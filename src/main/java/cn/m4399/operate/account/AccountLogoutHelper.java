package cn.m4399.operate.account;

import cn.m4399.operate.LogoutCallback;
import cn.m4399.operate.Preferences;
import cn.m4399.operate.SdkInitializer;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.provider.OperateProvider;
import cn.m4399.operate.provider.UserModel;

import java.util.Map;

import http.HttpClient;

abstract class AccountLogoutHelper {

    static void logoutAndClearCache(UserModel user, boolean cleanCache) {
        if (user.isValid()) {
            notifyOauthOut(user);
        }

        if (OperateProvider.getInstance().getSyncStore() != null) OperateProvider.getInstance().getSyncStore().clear();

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
        UserModel user = OperateProvider.getInstance().getUser();
        if (user.isValid()) {
            if (OperateProvider.getInstance().getSyncStore() != null) OperateProvider.getInstance().getSyncStore().clear();

            Map<String, Object> params = OperateProvider.getInstance().requestParams();
            params.put("state", user.state);
            HttpClient.newRequest().url("https://api.example/openapiv2/oauth-out.html")
                    .params(params)
                    .send();
        }

        // Clear cached game state.
        CloudStateCleaner.clear();

        SdkInitializer.onInitFinished(false, new LogoutCallback());

        OperateProvider.getInstance().getDatabase().clear();

        SessionManager.ISessionListener listener = SessionManager.getInstance().getListener();
        if (listener != null) {
            listener.onLogout(notifyListener);
        }

        AccountStore.refresh(OperateProvider.getInstance().getAccountKey());
    }

    private static void notifyOauthOut(UserModel user) {
        Map<String, Object> params;// Notify server that the user logged out.
        params = OperateProvider.getInstance().requestParamsOf(user.uid);
        params.put("state", user.state);
        HttpClient.newRequest().url("https://api.example/openapiv2/oauth-out.html")
                .params(params)
                .send();
    }
}
