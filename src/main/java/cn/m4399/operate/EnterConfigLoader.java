/*
 * Loads the default enter configuration from label-index with key sdk_enter_default and keeps it
 * in a static cache, so later calls answer from memory without a request.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.ProviderRegistry;

import java.util.Map;

import org.json.JSONObject;

/** Loading the default enter configuration. */
public abstract class EnterConfigLoader {
    static JSONObject cache;

    public static void loadEnterConfig(final LoginCallback callback) {
        // A cached value answers synchronously on the caller's thread, before any request is made.
        if (cache != null) {
            callback.onResult(new Results.LoginResult(Results.LoginResult.SUCCESS, cache));
            return;
        }

        Map<String, String> params = ProviderRegistry.getInstance().createParams();
        params.put("key", "sdk_enter_default");

        Http.HttpClient.newRequest()
                .url("https://m.4399api.com/openapiv2/label-index.html")
                .params(params)
                .execute(EnterConfigRequest.class, new LoginCallback() {
                    @Override
                    public void onResult(Results.LoginResult result) {
                        // Only a successful reply reaches the callback. The cache is filled before
                        // the callback runs, so a call made from inside it is answered from
                        // memory.
                        if (result.isSuccess()) {
                            ResponseHandler.handle(result.getData());
                            cache = EnterConfigRequest.configOf(result.getData());
                            callback.onResult(new Results.LoginResult(
                                    Results.LoginResult.SUCCESS, cache));
                        }
                    }
                });
    }

    private static abstract class EnterConfigRequest implements ApiRequest {
        /**
         * The data of the reply is the configuration itself.
         */
        static JSONObject configOf(JSONObject data) {
            return data;
        }
    }
}
