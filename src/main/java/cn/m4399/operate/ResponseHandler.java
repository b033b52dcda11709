/*
 * Logs the reply's data at debug level only when Logger2 is enabled, so the text is not built
 * otherwise; a null data logs as "null".
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Common handling of the data of a good server reply.
 */
public abstract class ResponseHandler {
    public static void handle(JSONObject data) {
        if (Logger2.isEnabled()) {
            Logger2.debug("response: %s", String.valueOf(data));
        }
    }
}
