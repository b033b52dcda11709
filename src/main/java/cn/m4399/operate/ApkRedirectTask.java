package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.app.DownloadCallback;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/** To find whether there is an redirect url, if yes, take it. */
class ApkRedirectTask implements Runnable {
    final String url;
    final JSONObject info;
    final Activity activity;
    final DownloadCallback callback;
    final boolean flag;

    ApkRedirectTask(String url, JSONObject info, Activity activity,
                    DownloadCallback callback, boolean flag) {
        this.url = url;
        this.info = info;
        this.activity = activity;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            // Find out the target url of the redirect, if exists.
            HttpURLConnection conn = Http.HttpMethod.HEAD.open(Http.HttpClient.getDefault().url(url));
            // Redirects are turned off so the Location header of the first response is read rather
            // than followed. This must happen before getHeaderField, which is what sends the
            // request.
            conn.setInstanceFollowRedirects(false);
            String target = conn.getHeaderField("Location");
            // Instead if only it is a location url of apk.
            info.put("url", TextUtils.isEmpty(target) || !target.contains(".apk") ? url : target);
        } catch (Exception e) {
            // On failure "url" in info keeps its earlier value. The finally block still posts the
            // result to the UI thread.
            e.printStackTrace();
        } finally {
            // Call the next {@link Runnable}.
            activity.runOnUiThread(new ResultPoster(this));
        }
    }
}
