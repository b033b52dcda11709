/*
 * Keeps the SDK's process-wide state in one eagerly created singleton: the current user, a weak
 * reference to the host activity, the device id store and the objects made by init. configTask and
 * the sync store stay null until one of the init methods runs. Request parameters and device info
 * are built from this state on each call. The session and game info are read back from
 * SessionStore every time rather than cached.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.os.Build;

import cn.m4399.operate.AppInfo;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.Preferences;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.SyncStore;
import cn.m4399.operate.SysInfo;
import cn.m4399.operate.account.AccountStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what the SDK knows at run time: the user and the device, and the parameters every request
 * carries.
 */
public class ProviderRegistry {
    public static final String sdkName = "OperateSDK";
    private static final ProviderRegistry instance = new ProviderRegistry();

    private final UdidStore udidStore = new UdidStore();
    private UserModel user = new UserModel();
    /**
     * Held weakly so the registry never keeps a finished activity alive; getActivity returns null
     * before init or once the activity is collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private SyncStore syncStore;
    /**
     * Null until init(); this null check is what makes init() run its setup only once.
     */
    public InitData configTask;

    public static ProviderRegistry getInstance() {
        return instance;
    }

    public static String getVersion() {
        return AppInfo.getSdkVersionName();
    }

    /**
     * Sets up what needs no activity; once.
     */
    public void init() {
        // Repeat calls keep the first InitData and SyncStore.
        if (configTask == null) {
            configTask = new InitData();
            syncStore = new SyncStore();
        }
    }

    /**
     * Starts the session on the activity: the start flow asks the server for its configuration.
     */
    public void init(Activity activity, LoginCallback callback) {
        // Stored before the start flow runs, so getActivity already returns this activity while
        // the flow runs.
        this.activity = new WeakReference<>(activity);
        init();
        new InitFlow().start(activity, callback);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /**
     * @return the configuration the server sent at the start, or null before one came.
     */
    public JSONObject getSession() {
        return SessionStore.load();
    }

    public JSONObject getDeviceInfo() {
        try {
            return new JSONObject()
                    .put("model", Build.MODEL)
                    .put("os", SysInfo.osVersion)
                    .put("network", SysInfo.getNetworkType())
                    .put("udid", getUdid());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the device as the start flow sends it.
     */
    public JSONObject getDevice() {
        // Same shape as getDeviceInfo, built fresh on each call.
        return getDeviceInfo();
    }

    /**
     * @return whether the host's config says the game runs in the cloud.
     */
    public boolean isForCloud() {
        OperateConfig config = SessionManager.getInstance().getConfig();
        // False while no config is set.
        return config != null && config.isCloudGame();
    }

    /**
     * @return the server environment the User-Agent names: 0 online, 1 test, 2 lct, 3 gray.
     */
    public int getEnv() {
        // 0 when the preference was never written.
        return Preferences.getInt("server_environment_key", 0);
    }

    /**
     * @return the game as the server sent it at the start, or an empty object before.
     */
    public JSONObject getGameInfo() {
        JSONObject session = getSession();
        JSONObject game = session == null ? null : session.optJSONObject("game");
        // A missing session or "game" entry yields a new empty object, so callers can read fields
        // without null checks.
        return game == null ? new JSONObject() : game;
    }

    public SyncStore getSyncStore() {
        return syncStore;
    }

    public String getAccountKey() {
        // For game key abc this gives key_account_abc, which keeps each game's accounts apart.
        return "key_account_" + SdkConfig.getInstance().getGameKey();
    }

    /**
     * @return the stored accounts of the game.
     */
    public AccountStore getDatabase() {
        // A new AccountStore on every call, over the same key.
        return new AccountStore(getAccountKey());
    }

    public void updateUser(UserModel user) {
        // Replaces the shared user. getUser hands out this same object, so later changes to it are
        // seen by every caller.
        this.user = user;
    }

    public UserModel getUser() {
        return user;
    }

    public String getUdid() {
        return udidStore.getUdid();
    }

    /**
     * @return the parameters of a request for the current user.
     */
    public Params createParams() {
        // Before any sign-in, the default user has an empty uid, and it is sent that way.
        return requestParamsOf(user.uid);
    }

    /**
     * @return the parameters of a request for the given user: the device id, the SDK's version and
     * the uid.
     */
    public Params requestParamsOf(String uid) {
        return new Params()
                .with("udid", getUdid())
                .with("sdk_version", getVersion())
                .with("uid", uid);
    }

    /**
     * A HashMap whose with() returns itself for chaining; a repeated key keeps the last value.
     */
    public static class Params extends HashMap<String, String> {
        public Params with(String key, String value) {
            put(key, value);
            return this;
        }
    }
}
