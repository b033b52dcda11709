/*
 * Builds the start request's body as a JSON string: the device fields from ProviderRegistry plus
 * the configured game key and this app's package name.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the start of a session tells the server: the game, the app and the device.
 */
public class InitData {
    public String getParams() {
        try {
            return ProviderRegistry.getInstance().getDeviceInfo()
                    .put("game_key", SdkConfig.getInstance().getGameKey())
                    .put("package", SdkConfig.getContext().getPackageName())
                    .toString();
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
