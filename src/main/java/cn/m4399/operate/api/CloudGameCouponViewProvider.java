/*
 * Builds a WebView for the cloud game coupon page and exposes a script bridge named "operate".
 * Page scripts use the bridge to read JSON describing the SDK, device, game box, user and game.
 * They also use it to store per-user options, run router actions and refresh the user. Two
 * caller-supplied listeners receive the page's kick-out results and the bind-phone confirmation
 * from a native dialog.
 */
package cn.m4399.operate.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Keep;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.CouponListener;
import cn.m4399.operate.Env;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PaySession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.SyncStore;
import cn.m4399.operate.SysInfo;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.BaseDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CloudGameCouponViewProvider {
    /**
     * @return a WebView on the activity, loading the page, whose script reaches the SDK as "operate".
     */
    public static WebView create(Activity activity, String url, String gameBoxToken, CouponListener kickOut,
                                 CouponListener verify) {
        // JavaScript is enabled and the bridge added before loadUrl, so the first page can reach
        // the "operate" object.
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(activity, gameBoxToken, kickOut, verify), "operate");
        webView.loadUrl(url);
        return webView;
    }

    @Keep // Keep for js access
    private static class JsInterface {
        /**
         * Held for the bridge's lifetime and used for orientation, window size, the UI thread and
         * dialogs.
         */
        private final Activity activity;
        private final String gameBoxToken;
        private final CouponListener kickOutListener;
        private final CouponListener verifyListener;

        public JsInterface(Activity activity, String gameBoxToken, CouponListener kickOutListener,
                           CouponListener verifyListener) {
            this.activity = activity;
            this.gameBoxToken = gameBoxToken;
            this.kickOutListener = kickOutListener;
            this.verifyListener = verifyListener;
        }

        @JavascriptInterface
        public void performAction(String action) throws JSONException {
            JSONObject object = new JSONObject(action);
            ActionRouter.Action routerAction = new ActionRouter.Action();
            routerAction.parse(object);
            ActionRouter.perform(activity, routerAction);
        }

        @JavascriptInterface
        public String sdk() throws JSONException {
            // Only the two portrait constants count as portrait; any other value, including
            // unspecified, reports false.
            int orientation = activity.getRequestedOrientation();
            boolean isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            // source is a label read from resources, and cid is always an empty string.
            JSONStringer sdk = new JSONStringer()
                    .object()
                    .key("isPortrait").value(isPortrait)
                    .key("forCloud").value(ProviderRegistry.getInstance().isForCloud())
                    .key("source").value(ResourceHelper.getString(ResourceHelper.string("m4399_ope_could_game_coupon_general")))
                    .key("device").value(ProviderRegistry.getInstance().getDevice())
                    .key("env").value(ProviderRegistry.getInstance().getEnv())
                    .key("versionName").value(AppInfo.getSdkVersionName())
                    .key("versionCode").value(AppInfo.getSdkVersionCode())
                    .key("ua").value(SdkConfig.getInstance().getUserAgent())
                    .key("screenRecordSupport").value(Env.isScreenRecordSupported())
                    .key("cid").value("");

            // Size keys are added only on API 23 and above. Each window size is doubled before
            // ResourceHelper.scaleSize, and the close width and height are always 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sdk.key("width").value(ResourceHelper.scaleSize(2 * WindowUtils.getSize(activity.getWindow(), "width")))
                .key("height").value(ResourceHelper.scaleSize(2 * WindowUtils.getSize(activity.getWindow(), "height")))
                .key("mainWidth").value(ResourceHelper.scaleSize(2 * WindowUtils.getSize(activity.getWindow(), "left")))
                .key("viceWidth").value(ResourceHelper.scaleSize(2 * WindowUtils.getSize(activity.getWindow(), "viceWidth")))
                .key("closeWidth").value(0)
                .key("closeHeight").value(0);
            }

            return sdk.endObject().toString();
        }

        @JavascriptInterface
        public String device() throws JSONException {
            return new JSONStringer().object()
                    .key("model").value(Build.MODEL)
                    .key("version").value(SysInfo.osVersion)
                    .key("api").value(Build.VERSION.SDK_INT)
                    .key("network").value(SysInfo.getNetworkType())
                    .endObject().toString();
        }

        @JavascriptInterface
        public String gameBox() throws JSONException {
            return new JSONStringer().object()
                    .key("installed").value(ActivityChecker.isGameBoxInstalled())
                    .key("udid").value(ProviderRegistry.getInstance().getUdid())
                    .key("versionName").value(AppInfo.getGameBoxVersionName())
                    .key("versionCode").value(AppInfo.getGameBoxVersionCode())
                    .endObject().toString();
        }

        @JavascriptInterface
        public String user() throws JSONException {
            JSONStringer user = new JSONStringer().object()
                    .key("gameBoxToken").value(gameBoxToken)
                    .key("accountType").value("4399");
            return user.endObject().toString();
        }

        @JavascriptInterface
        public String game() throws JSONException {
            PaySession pay = PaySession.getInstance();
            JSONObject info = ProviderRegistry.getInstance().getGameInfo();
            // payCode comes from the pay session's current result. The name is empty when the game
            // info has none, since optString defaults to an empty string.
            OperateConfig config = SessionManager.getInstance().getConfig();
            return new JSONStringer().object()
                    .key("gameKey").value(config.getGameKey())
                    .key("name").value(info.optString("name"))
                    .key("orientation").value(config.getOrientation())
                    .key("payCode").value(pay.getPayResult().code)
                    .endObject().toString();
        }

        @JavascriptInterface
        public String sync(String presetOptions) throws JSONException {
            // Every value in the input must be an integer. Each key is stored under the current
            // uid plus a dash, and the store is saved after every key. The reply strips that
            // prefix: uid 12 with input {"volume":5} stores "12-volume":5 and returns
            // {"volume":5}.
            SyncStore prefs = ProviderRegistry.getInstance().getSyncStore();
            JSONObject newOptions = new JSONObject(presetOptions);
            Iterator<String> it = newOptions.keys();
            while (it.hasNext()) {
                String key = it.next();
                prefs.getOptions().put(
                        ProviderRegistry.getInstance().getUser().uid + "-" + key,
                        newOptions.getInt(key));
                prefs.save();// Save immediately
            }

            // Ensure options can be shared by all of the accounts.
            return prefs.getOptions().toString().replaceAll(ProviderRegistry.getInstance().getUser().uid + "-", "");
        }

        @JavascriptInterface
        public void kickOut(String response) throws JSONException {
            // A missing code becomes 0 and a missing toast becomes an empty string before reaching
            // the kick-out listener.
            JSONObject obj = new JSONObject(response);
            kickOutListener.onResult(obj.optInt("code"), obj.optString("toast"));
        }

        @JavascriptInterface
        public void bindPhone(String response) {
            // Bridge calls arrive off the main thread, so the dialog is posted to the UI thread.
            // The response text is not read.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CouponVerifyDialog(activity, verifyListener).show();
                }
            });
        }

        @JavascriptInterface
        public void refreshUser(String userInfo) throws JSONException {
            // The JSON is parsed into a new UserModel that replaces the registry's current user.
            UserModel user = new UserModel();
            user.parse(new JSONObject(userInfo));
            ProviderRegistry.getInstance().updateUser(user);
        }
    }

    /**
     * Dialog asking the user to bind a phone. Only the confirm button reaches the verify listener;
     * the close icon dismisses without a callback.
     */
    private static class CouponVerifyDialog extends BaseDialog {
        private final CouponListener verifyListener;

        public CouponVerifyDialog(Activity activity, CouponListener verifyListener) {
            super(activity, new DialogBuilder()
                    .layout(ResourceHelper.layout("m4399_ope_coupon_verify_dialog"))
                    .cancelable(true)
                    .width(ResourceHelper.dimen("m4399_ope_dialog_width_304")));
            // Back can cancel the dialog, but a touch outside cannot.
            this.setCanceledOnTouchOutside(false);
            this.setOwnerActivity(activity);
            this.verifyListener = verifyListener;
        }

        @Override
        protected void initData() {

        }

        @Override
        protected void initViews() {
            findViewById(ResourceHelper.id("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            AlignTextView titleView = findViewById(ResourceHelper.id("m4399_ope_id_atv_coupon_verify_title"));
            AlignTextView contentView = findViewById(ResourceHelper.id("m4399_ope_id_atv_coupon_verify_content"));
            Button bindButton = findViewById(ResourceHelper.id("m4399_ope_id_btn_coupon_verify_confirm"));

            titleView.setAlignedText(ResourceHelper.getString(ResourceHelper.string("m4399_ope_could_game_coupon_verify_title")),
                    ResourceHelper.color("m4399_ope_color_333333"), 4.5f, 16);
            contentView.setAlignedText(ResourceHelper.getString(ResourceHelper.string("m4399_ope_could_game_coupon_verify_content")),
                    ResourceHelper.color("m4399_ope_color_666666"), 2.0f, 14);
            bindButton.setText(ResourceHelper.string("m4399_ope_could_game_coupon_verify_button"));

            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming reports code 0 with the dialog's content text and then closes the
                    // dialog.
                    verifyListener.onResult(0, ResourceHelper.getString(ResourceHelper.string("m4399_ope_could_game_coupon_verify_content")));
                    dismiss();
                }
            });
        }
    }
}
