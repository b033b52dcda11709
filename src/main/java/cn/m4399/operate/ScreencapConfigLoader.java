/*
 * Requests the screen capture messages from label-index with key sdk_msg_screencap and passes the
 * outcome to the caller's callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.ProviderRegistry;

import java.util.Map;

/** Loading the messages of screen capture. */
public abstract class ScreencapConfigLoader {
    public static void loadScreencapConfig(final LoginCallback callback) {
        Map<String, String> params = ProviderRegistry.getInstance()
                .createParams()
                .with("key", "sdk_msg_screencap");

        Http.HttpClient.newRequest()
                .url("https://m.4399api.com/openapiv2/label-index.html")
                .params(params)
                .execute(ScreencapRequest.class, new LoginCallback() {
                    @Override
                    public void onResult(Results.LoginResult result) {
                        if (result.isSuccess()) {
                            // The callback sees the reply before ResponseHandler.handle runs on
                            // its data, the reverse of EnterConfigLoader's order.
                            callback.onResult(result);
                            ResponseHandler.handle(result.getData());
                        } else {
                            // Any failure reaches the caller as a fresh FAILURE result, not as the
                            // original one.
                            callback.onResult(new Results.LoginResult(Results.LoginResult.FAILURE));
                        }
                    }
                });
    }

    public static abstract class ScreencapRequest implements ApiRequest {
    }
}
