/*
 * Fetches a new coupon for the current user and shows it in a dialog. show() sends the stored
 * coupon connects and the last show time to gbcoupon-getNew, and checkAndClearExpired() first
 * drops the connects if they have expired. A successful reply is stamped as the new show time,
 * parsed into a CouponQueryRequest and shown by CouponDialog. Taking the coupon in the dialog
 * stores the reply's connects for the next query. CouponFinisher.finish runs once the dialog is
 * dismissed, or at once when the query fails.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.component.MaxHeightScrollView;
import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.support.app.BaseDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Get and show coupon. */
public abstract class CouponDialogHelper {
    /**
     * Keys include the user id, so each account keeps its own coupon connects; getLastShowKey()
     * works the same way.
     */
    private static String getCouponKey() {
        return "key_coupon_connects_" + ProviderRegistry.getInstance().getUser().uid;
    }

    /**
     * Returns false and keeps the stored connects only when they parse and either lack a cmd
     * object, lack an expire value, or carry an expire time in seconds still ahead of now. In
     * every other case, including nothing stored or unparsable JSON, it writes an empty string and
     * returns true. For example, expire "1000" with the clock at 999 s returns false, while at
     * 1000 s it clears the store and returns true.
     */
    private static boolean checkAndClearExpired() {
        String uc = Preferences.getString(getCouponKey(), "");
        if (!TextUtils.isEmpty(uc)) {
            try {
                JSONObject cmd = new JSONObject(uc).optJSONObject("cmd");
                if (cmd == null) {
                    return false;
                }

                // Check if expired.
                String expire = cmd.optString("expire");
                if (TextUtils.isEmpty(expire)) {
                    return false;
                }

                long end = Long.parseLong(expire);
                if (System.currentTimeMillis() / 1000L < end) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Preferences.putString(getCouponKey(), "");
        return true;
    }

    private static String getLastShowKey() {
        return "key_coupon_pop_time_" + ProviderRegistry.getInstance().getUser().uid;
    }

    public static void show() {
        final HashMap<String, String> params = ProviderRegistry.getInstance().createParams();

        params.put("state", ProviderRegistry.getInstance().getUser().state);
        params.put("game_key", SessionManager.getInstance().getConfig().getGameKey());
        params.put("type", "1");

        // The timestamp of last showing.
        params.put("last_time", Preferences.getString(getLastShowKey(), ""));
        // A true result means the store was just emptied, so connects is left out of the request
        // rather than sent empty.
        if (!checkAndClearExpired()) {
            // Carries the stored coupon connects while they are not expired.
            params.put("connects", Preferences.getString(getCouponKey(), ""));
        }
        Http.HttpClient.newRequest()
                .url("https://m.4399api.com/openapiv2/gbcoupon-getNew.html")
                .params(params)
                .execute(CouponQueryRequest.class, new LoginCallback() {
                    @Override
                    public void onResult(Results.LoginResult result) {
                        if (result.isSuccess()) {
                            // Stored in seconds since the epoch; the next show() sends it back as
                            // last_time.
                            Preferences.putString(getLastShowKey(),
                                    String.valueOf(System.currentTimeMillis() / 1000L));

                            Activity activity = ProviderRegistry.getInstance().getActivity();

                            ResponseHandler.handle(result.getData());

                            CouponDialog dialog = new CouponDialog(activity,
                                    new CouponQueryRequest(result.getData()));

                            // Take, cancel and close all dismiss the dialog, so the finisher runs
                            // after any of them; a failed query calls it directly in the else
                            // branch instead.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CouponFinisher.finish(
                                            ProviderRegistry.getInstance().getActivity());
                                }
                            });
                            dialog.show();
                        } else {
                            CouponFinisher.finish(
                                    ProviderRegistry.getInstance().getActivity());
                        }
                    }
                });
    }

    /** What the reply of gbcoupon-getNew carries for the dialog. */
    public static class CouponQueryRequest implements ApiRequest {
        final String title, amount, condition, source, connects, boxUrl;

        /**
         * optString yields an empty string for any absent key, so every field is non-null even
         * when the reply is partial.
         */
        CouponQueryRequest(JSONObject data) {
            title = data.optString("title");
            amount = data.optString("amount");
            condition = data.optString("condition");
            source = data.optString("source");
            connects = data.optString("connects");
            boxUrl = data.optString("box_url");
        }
    }

    /** The dialog showing the new coupon. */
    private static class CouponDialog extends BaseDialog {
        /**
         * Kept from the reply's source and used only with the close-icon event.
         */
        private String couponSource;
        private final CouponQueryRequest response;

        private CouponDialog(Activity host, CouponQueryRequest response) {
            super(host, new BaseDialog.DialogBuilder()
                    .width(ResourceHelper.dimen("m4399_operate_vip_new_dialog_width"))
                    .theme(ResourceHelper.styleId(
                            "m4399.Operate.Theme.Dialog.Content.Translucent"))
                    .layout(ResourceHelper.layout("m4399_ope_coupon_new_dialog")));

            // The owner activity set here is what the box button reads back through
            // getOwnerActivity().
            setOwnerActivity(host);
            this.response = response;
            couponSource = response.source;
        }

        @Override
        protected void bindListeners() {
            addClickListener(ResourceHelper.id("m4399_ope_id_btn_coupon_get"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taking the coupon keeps its connects, which the next query sends.
                            Preferences.putString(getCouponKey(), response.connects);
                            dismiss();
                        }
                    });
            addClickListener(ResourceHelper.id("m4399_ope_id_btn_coupon_cancel"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            // Unlike the other buttons, this one does not dismiss, so the dialog stays open while
            // the address is opened.
            addClickListener(ResourceHelper.id("m4399_ope_id_btn_coupon_box"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The coupon box is the reply's address, opened outside the SDK.
                            Navigator.startActivity(getOwnerActivity(),
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(response.boxUrl)));
                        }
                    });
            addClickListener(ResourceHelper.id("m4399_ope_id_iv_coupon_close"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Quit showing the gift package for coupon.
                            dismiss();
                            // Only the close icon logs this event; the cancel button dismisses
                            // without it.
                            StatsLogger.logEvent(38, couponSource);
                        }
                    });
        }

        @Override
        protected void initViews() {
            // Logs the page view, then caps the scroll area's height and fills in the title,
            // amount and condition from the reply; source and boxUrl are not displayed.
            StatsLogger.logPage(161);
            ((MaxHeightScrollView) findViewById(ResourceHelper.id(
                    "m4399_ope_id_dialog_max_scroll"))).setMaxHeight(ResourceHelper.dimen(
                    "m4399_operate_dialog_max_height"));
            ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_dialog_title")))
                    .setText(response.title);
            ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_amount")))
                    .setText(response.amount);
            ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_condition")))
                    .setText(response.condition);
        }
    }

}
