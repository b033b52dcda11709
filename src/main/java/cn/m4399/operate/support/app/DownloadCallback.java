/*
 * Callback that receives a resolved download's information as JSON, together with a flag.
 */
package cn.m4399.operate.support.app;

import org.json.JSONObject;

/**
 * Receives the download information once its address is resolved.
 */
public interface DownloadCallback {
    void onResolved(JSONObject info, boolean flag);
}
