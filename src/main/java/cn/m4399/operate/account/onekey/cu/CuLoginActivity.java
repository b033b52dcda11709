/*
 * Shows the one-key login screen with a desensitised phone number, a privacy checkbox and a login
 * button. onCreate must call initData first, because the plugin's UI config supplies the layout
 * that initViews then binds. Every exit goes through onLoginResult: a login, the other-login-way
 * link and back. It restores the button, reports a LoginResult to the plugin's callback and
 * decides whether to finish. A successful result carries the access code passed in the intent.
 */
package cn.m4399.operate.account.onekey.cu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.ChannelInfo;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.OneKeyUiConfig;
import cn.m4399.operate.PrivacyClickSpan;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ViewUtils;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.HtmlFragment;

import cn.m4399.operate.Results.LoginResult;
import component.ComponentRegistry;
import onekey.ConfirmDialog;
import onekey.ThemeConfig;

public class CuLoginActivity extends FragmentActivity {
    private OneKeyUiConfig uiConfig;
    private String phoneNo;
    private String accessCode;
    /**
     * Time in milliseconds of the last accepted login click, used to ignore repeats within 2
     * seconds.
     */
    private long lastClickTime;
    private LoginCallback loginCallback;

    /**
     * Missing views are skipped silently, so a layout may leave out any of the bound controls.
     */
    private void bindClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setClickable(true);
            view.setFocusable(true);
            view.setOnClickListener(listener);
        }
    }

    private void openPrivacyLink(ChannelInfo.ChannelItemExtended item) {
        HtmlFragment.builder().url(item.getUrl()).title(item.getTitle()).show(this, OperateActivity.class);
    }

    private void onLoginResult(LoginResult result) {
        // Restores login button, hides loading.
        findViewById(ResourceHelper.id("ct_account_login_btn")).setEnabled(true);
        findViewById(ResourceHelper.id("ct_account_login_text")).setVisibility(View.VISIBLE);

        ImageView loading = findViewById(ResourceHelper.id("ct_account_login_loading"));
        loading.clearAnimation();
        loading.setVisibility(View.GONE);

        long code = result.getCode();
        // With no callback set, only a toast is shown and the result is dropped. Success returns
        // the intent's access code. Failure returns the original code and message with an empty
        // access code.
        if (loginCallback == null) {
            Toast.makeText(this, ResourceHelper.string("m4399_login_error_no_login_listener"),
                    Toast.LENGTH_SHORT).show();
        } else if (code == 0) {
            loginCallback.onResult(new LoginResult(result.getCode(), true, "success", accessCode));
        } else {
            loginCallback.onResult(new LoginResult(result.getCode(), false, result.getMessage(), ""));
        }

        // Since && binds tighter than ||, the screen closes on success (0), the other-login-way
        // result (80201) or back (80200). Any other error closes it only when the config asks to
        // finish on error and the other-login-way view is not showing. Example: code 1 with
        // isFinishOnError true and that view visible keeps the screen open.
        if (code == 0 || code == 80201 || code == 80200 || uiConfig.isFinishOnError() && !isOtherLoginWayShown()) {
            finish();
        }
    }

    /**
     * A view missing from the layout counts as not shown.
     */
    private boolean isOtherLoginWayShown() {
        View view = findViewById(ResourceHelper.id("ct_account_other_login_way"));
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    //权益协议文案
    private void setupPrivacyText() {
        TextView privacyText = findViewById(ResourceHelper.id("ct_auth_privacy_text"));
        // Links in the span open in an HTML fragment hosted by OperateActivity, and getActivity
        // ties them to this screen.
        privacyText.setText(new PrivacyClickSpan() {
            @Override
            protected void onLinkClick(Activity activity, ChannelInfo.ChannelItemExtended item) {
                openPrivacyLink(item);
            }

            @Override
            public Activity getActivity(View view) {
                return CuLoginActivity.this;
            }
        }.build(uiConfig));

        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // pressed-link background.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void initViews() {
        bindClick(ResourceHelper.id("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindClick(ResourceHelper.id("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginResult(new LoginResult(80201, false,
                        ResourceHelper.string("unicom_message_80201")));
            }
        });

        // Sets logo config
        ImageView logoView = findViewById(ResourceHelper.id("ct_account_app_logo"));
        // A nonzero logo resource in the config wins. Otherwise the layout's own drawable is kept,
        // and only an empty logo view falls back to the theme's app logo.
        if (uiConfig.getLogoRes() != 0) {
            logoView.setImageResource(uiConfig.getLogoRes());
        } else if (logoView.getDrawable() == null) {
            logoView.setImageResource(ThemeConfig.getInstance().getAppLogo());
        }

        // Sets desensitised phone number.
        TextView phoneNumberView = findViewById(ResourceHelper.id("ct_account_insensitive_phone"));
        phoneNumberView.setText(phoneNo);

        // Brand
        TextView brandView = findViewById(ResourceHelper.id("ct_account_brand_view"));
        brandView.setText(ResourceHelper.string("unicom_label_service_provider"));
        brandView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(ResourceHelper.drawable("unicom_account_brand_logo")),
                null, null, null);

        bindClick(ResourceHelper.id("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox checkBox = findViewById(ResourceHelper.id("ct_auth_privacy_checkbox"));
                // An unchecked box opens a confirm dialog instead. Confirming starts login and
                // then ticks the box, so a later click goes straight through.
                if (checkBox.isChecked()) {
                    onLoginClicked();
                } else {
                    new ConfirmDialog(CuLoginActivity.this, uiConfig) {
                        @Override
                        public void onPrivacyLinkClick(Activity activity, ChannelInfo.ChannelItemExtended item) {
                            openPrivacyLink(item);
                        }

                        @Override
                        public void onConfirm() {
                            onLoginClicked();
                            checkBox.setChecked(true);
                        }
                    }.show();
                }
            }
        });

        setupPrivacyText();
        ViewUtils.applyStyle((ViewGroup) getWindow().getDecorView(),
                uiConfig.getViewStyle());

        // Checks privacy checkbox
        ((CheckBox) findViewById(ResourceHelper.id("ct_auth_privacy_checkbox")))
                .setChecked(uiConfig.isPrivacyChecked());

        ComponentRegistry.getInstance().getLifecycleHook().attach(this);
    }

    private void showLoading() {
        // Display button as loading.
        findViewById(ResourceHelper.id("ct_account_login_btn")).setEnabled(false);
        findViewById(ResourceHelper.id("ct_account_login_text")).setVisibility(View.GONE);

        ImageView loading = findViewById(ResourceHelper.id("ct_account_login_loading"));
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(AnimationUtils.loadAnimation(this,
                ResourceHelper.animId("ct_account_rotate_anim_iv")));
    }

    private void onLoginClicked() {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes. After a click accepted at
        // 10000 ms, a click at 11500 is ignored (1500 is not over 2000) and one at 12001 is
        // accepted.
        if (now - lastClickTime > 2000) {
            lastClickTime = now;
            showLoading();
            // The loading state is shown and then reported at once with the shared success result.
            // onLoginResult turns it into a callback carrying the access code.
            onLoginResult(LoginResult.SUCCESS);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = intent.getStringExtra("UcLoginActivity.KEY_DESENSITISED_PHONE_NO");
            accessCode = intent.getStringExtra("UcLoginActivity.KEY_DESENSITISED_ACCESS_CODE");
        }

        // Falls back to a default label when the intent has no phone number or an empty one.
        if (TextUtils.isEmpty(phoneNo)) {
            phoneNo = getString(ResourceHelper.string("ct_account_label_desensitise_phone_no_default"));
        }

        // The registered plugin must be a UnicomConfigProvider, or this cast throws.
        UnicomConfigProvider plugin = (UnicomConfigProvider) ComponentRegistry.getInstance().getPlugin();
        uiConfig = plugin.getUiConfig();
        loginCallback = plugin.getLoginCallback();
    }

    @Override
    public void finish() {
        super.finish();
        // The config's enter and exit animations replace the default close transition.
        overridePendingTransition(uiConfig.getEnterAnim(), uiConfig.getExitAnim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The back result is reported after the default back handling has run.
        onLoginResult(new LoginResult(80200, false,
                ResourceHelper.string("unicom_message_80200")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentView(uiConfig.getLoginLayout());
        initViews();
    }
}
