package cn.m4399.operate.provider;

import cn.m4399.operate.AppInfo;

import java.util.HashMap;

/**
 * Holds what the SDK knows at run time: the user and the device, and the parameters every request
 * carries.
 */
public class ProviderRegistry {
    public static final String sdkName = "OperateSDK";
    private static final ProviderRegistry instance = new ProviderRegistry();

    private final UdidStore udidStore = new UdidStore();
    private UserModel user = new UserModel();

    public static ProviderRegistry getInstance() {
        return instance;
    }

    public static String getVersion() {
        return AppInfo.getSdkVersionName();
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

    public static class Params extends HashMap<String, String> {
        public Params with(String key, String value) {
            put(key, value);
            return this;
        }
    }
}
