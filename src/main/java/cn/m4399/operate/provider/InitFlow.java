/*
 * Runs SDK initialisation. ConfigLoader fetches the init configuration on the SDK executor, then
 * the switch and conf parts, merges them into one JSON object and posts the outcome to the main
 * thread. loadConfig receives it there, saves successful data to SessionStore and passes it on. A
 * failure opens either a retry dialog, whose retry button calls loadConfig again on the same
 * loader, or a quit dialog that reports the failure to the caller.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ConfigCallback;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.support.app.BaseDialog.DialogBuilder;
import cn.m4399.operate.support.app.CommonDialog;
import cn.m4399.operate.Http.HttpClient;
import cn.m4399.operate.Results.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class InitFlow {
    /**
     * Created once per start and reused by every retry, so its request objects, including the init
     * parameters, are built only once.
     */
    ConfigLoader configLoader;

    /**
     * Shows a single button; pressing it hands the caller a LoginResult built from the failed
     * result.
     */
    private void showQuitDialog(final Activity activity, final LoginCallback callback,
            final LoginResult r) {
        CommonDialog dialog = new CommonDialog(activity,
                new DialogBuilder().setMessage(r.getMessage())
                        .setPositiveButton(ResourceHelper.getString("m4399_ope_quit_game"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        callback.onResult(new LoginResult(r));
                                    }
                                }));
        dialog.show();
    }

    private void showRetryDialog(final Activity activity, final LoginCallback callback,
            final LoginResult r) {
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(ResourceHelper.getString("m4399_ope_retry"),
                new RetryListener(activity, callback));
        // Whether the player may back out depends on the session config. Cancelable sessions get a
        // cancel button that reports CANCELED; others get a quit button that reports the original
        // failure.
        if (SessionManager.getInstance().getConfig().isCancelable()) {
            builder.setNegativeButton(ResourceHelper.getString("m4399_action_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            callback.onResult(new LoginResult(LoginResult.CANCELED));
                        }
                    });
        } else {
            builder.setNegativeButton(ResourceHelper.getString("m4399_ope_quit_game"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onResult(new LoginResult(r));
                        }
                    });
        }
        CommonDialog dialog = new CommonDialog(activity, builder);
        dialog.show();
    }

    public void start(Activity activity, LoginCallback callback) {
        configLoader = new ConfigLoader();
        loadConfig(activity, callback);
    }

    /**
     * The inner callback runs on the main thread because ConfigLoader posts through a main-looper
     * Handler, so dialogs can be shown directly. Successful data is saved again here, now
     * including the switch and conf parts.
     */
    final void loadConfig(final Activity activity, final LoginCallback callback) {
        configLoader.execute(new LoginCallback() {
            @Override
            public void onResult(LoginResult r) {
                if (r.isSuccess()) {
                    SessionStore.save(r.getData());
                    callback.onResult(r);
                } else if (r.needRetry()) {
                    showRetryDialog(activity, callback, r);
                } else {
                    showQuitDialog(activity, callback, r);
                }
            }
        });
    }

    /**
     * Loads the configuration again.
     */
    private class RetryListener implements DialogInterface.OnClickListener {
        private final Activity activity;
        private final LoginCallback callback;

        RetryListener(Activity activity, LoginCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed before the next load; if that load also fails, a fresh dialog
            // opens.
            dialog.dismiss();
            loadConfig(activity, callback);
        }
    }

    private static class ConfigLoader implements Runnable {
        /**
         * Results are posted through this Handler, so the callback runs on the main looper rather
         * than the executor thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Field initialisers run when the loader is constructed, so configTask.getParams() is read
         * once and the same parameters are sent on every retry.
         */
        private final HttpClient initRequest = HttpClient.newRequest()
                .url("https://sdk-api.example/openapiv2/conf-init.html")
                .param("data", ProviderRegistry.getInstance().configTask.getParams());
        private final HttpClient switchRequest = HttpClient.newRequest().url("https://sdk-api.example/openapiv2/func-switch.html");
        private final HttpClient confRequest = HttpClient.newRequest().url("https://sdk-api.example/openapiv2/conf.html");
        /**
         * Replaced on each execute; a retry sets it to the same outer callback again.
         */
        private LoginCallback callback;

        /**
         * Post to UI Thread.
         */
        private void postResult(final LoginResult r) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new LoginResult(r));
                }
            });
        }

        void execute(LoginCallback c) {
            callback = c;
            SdkConfig.executor().submit(this);
        }

        @Override
        public void run() {
            InitData task = ProviderRegistry.getInstance().configTask;
            LoginResult result = initRequest.fetch(ConfigTask.class);
            if (result.isSuccess()) {
                // The init data is stored before the extra requests, so it stays in the session
                // even when a later part fails.
                SessionStore.save(result.getData());
                // The switches and the configuration join the session; a failure of either is the
                // result.
                JSONObject data = result.getData();
                try {
                    // Order matters: the switch request runs first, and a failure there skips the
                    // conf request.
                    for (HttpClient request : new HttpClient[]{switchRequest, confRequest}) {
                        LoginResult part = request.fetch(ConfigTask.class);
                        if (!part.isSuccess()) {
                            // The failed part's result becomes the overall result, so loadConfig
                            // chooses between retry and quit based on it.
                            postResult(part);
                            return;
                        }
                        // Example: a fully successful run leaves data holding its init fields plus
                        // a "switch" object and a "conf" object, each carrying its part's data.
                        data.put(request == switchRequest ? "switch" : "conf", part.getData());
                    }
                } catch (JSONException e) {
                    // The exception propagates out of run on the executor thread, so no result is
                    // posted in that case.
                    throw new IllegalStateException(e);
                }
                // Builds the final success result from the init result combined with the merged
                // data.
                result = new LoginResult(result, data);
            }
            postResult(result);
        }
    }

    /**
     * Empty type used only as the class argument to fetch.
     */
    private static abstract class ConfigTask implements ConfigCallback {
    }
}
