/*
 * Builds one statistics event as ordered key-value parameters and posts it on the SDK's executor
 * through Http. The current uid is added when a user provider is set.
 */
package cn.m4399.operate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event sent to the statistics server, with the user the SDK knows.
 */
public class EventReport {
    private static final String URL = "https://sdk-tj.img-cdn.example/openapiv2/event.html";
    /**
     * LinkedHashMap keeps the insertion order, and the form is sent in that order. A repeated key
     * keeps its first place but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public EventReport action(String action) {
        return put("action", action);
    }

    public EventReport put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends on the SDK's executor; nothing waits for the reply.
     */
    public void send() {
        SdkConfig.UserInfoProvider user = SdkConfig.getUserInfoProvider();
        if (user != null) {
            // The uid is added at send time, so it replaces any "uid" put earlier.
            params.put("uid", user.getUid());
        }
        final Http.HttpClient request = Http.HttpClient.newRequest().url(URL).params(params);
        // The Response that send returns is dropped, and failures are only logged inside Http.
        SdkConfig.executor().submit(request::send);
    }
}
