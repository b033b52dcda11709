/*
 * Builds a cancelable agree-or-cancel dialog whose message is the privacy text rendered from the
 * one-key UI config. Subclasses decide what a tapped privacy link does and what confirming does.
 * The span hands links back through onPrivacyLinkClick, and the positive button runs onConfirm.
 */
package onekey;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ChannelInfo;
import cn.m4399.operate.OneKeyUiConfig;
import cn.m4399.operate.PrivacyClickSpan;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.CommonDialog;

/**
 * Asks the player to agree to the privacy text, whose links stay tappable, before logging in.
 */
public abstract class ConfirmDialog extends CommonDialog {
    private final Activity activity;
    private final OneKeyUiConfig config;

    public ConfirmDialog(Activity activity, OneKeyUiConfig config) {
        super(activity, new DialogBuilder().cancelable(true));
        this.activity = activity;
        this.config = config;
    }

    public abstract void onPrivacyLinkClick(Activity activity, ChannelInfo.ChannelItemExtended item);

    public abstract void onConfirm();

    @Override
    protected void initViews() {
        // Links in the span call back into onPrivacyLinkClick. They resolve their activity to the
        // dialog's own activity rather than from the tapped view.
        builder.setMessage(new PrivacyClickSpan() {
            @Override
            protected void onLinkClick(Activity activity, ChannelInfo.ChannelItemExtended item) {
                onPrivacyLinkClick(activity, item);
            }

            @Override
            public Activity getActivity(View view) {
                return activity;
            }
        }.build(config));
        // Dismissing before onConfirm means the dialog is already gone by the time the login it
        // starts runs.
        builder.setPositiveButton(ResourceHelper.getString("m4399_onekey_agree_login"), (dialog, which) -> {
            dismiss();
            onConfirm();
        });
        builder.setNegativeButton(ResourceHelper.getString("m4399_action_cancel"), (dialog, which) -> dismiss());
        // The message and buttons are set on the builder before this call. Setting
        // LinkMovementMethod on the message view right after it is what lets taps on the privacy
        // links reach their spans; a plain TextView draws such spans but ignores clicks on them.
        super.initViews();
        ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_message"))).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
