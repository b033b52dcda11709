/*
 * Starts the SDK: configures the shared SdkConfig once, loads the native library, initializes the
 * provider and, unless the check is turned off, checks the session, then reports success or
 * failure through the session listener's onLogin. initState moves from 0 to IN_PROGRESS when
 * startInit begins and to COMPLETED when onInitFinished runs, and onInitFinished delivers only the
 * first result. After completion, a new startInit answers again at once without repeating the
 * provider init. The static block prepares SdkConfig and sets the host groups that DomainRecovery
 * switches between.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import cn.m4399.operate.provider.CheckResult;
import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.support.app.BaseDialog;
import cn.m4399.operate.support.app.CommonDialog;
import component.ComponentRegistry;
import http.UserAgentHeader;
import cn.m4399.operate.Results.LoginResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * All of initializations start from here.
 */
public abstract class SdkInitializer {

    /**
     * States of initState. 0 means not started, or a cloud game whose provider init failed and may
     * be retried.
     */
    private static final int IN_PROGRESS = 1;
    private static final int COMPLETED = 2;

    /**
     * Set only at the end of initSdk, so a call that throws halfway leaves it false and the next
     * call configures everything again.
     */
    private static boolean initStarted = false;
    protected static int initState;
    private static final String[][] RECOVERY_DOMAINS;
    private static final String[] RESTORE_CHECK_URLS;

    static {
        SdkConfig.prepare(ProviderRegistry.sdkName, "release");
        initState = 0;
        // Each group lists the host to use first, then its backup. Only the first group gets a
        // check URL, because check URLs pair with groups by position; the others return to their
        // first host only when a URL is resolved after the hour has passed.
        RECOVERY_DOMAINS = new String[][]{{"m.sdk-api.example", "ext-sdk.sdk-api2.example"},
                {"apps.vendor.example", "ext-fcm.backup-api.example"},
                {"sdk-tj.img-cdn.example", "ext-tj-sdk.sdk-api2.example"},
                {"ptlogin.vendor.example", "extlogin.vendor.example"}};
        RESTORE_CHECK_URLS = new String[]{"https://m.sdk-api.example/resource/openapiv2/check.html"};
    }

    /**
     * Builds the User-Agent text from three stored preference ints; 0 or any unlisted value adds
     * nothing. Example: env 1, lane 2 and fcmEnv 3 give "vendorandroid VendorOperateSDK
     * Environment:Test-y Environment:fcm_lct", while lane 1 with env 0 appends "-x" straight after
     * the base name.
     */
    private static UserAgentHeader buildUserAgentInfo() {
        final int env = Preferences.getInt("server_environment_key", 0);
        final int lane = Preferences.getInt("server_branch_key", 0);
        final int fcmEnv = Preferences.getInt("fcm_environment_key", 0);
        String userAgentChain = "vendorandroid VendorOperateSDK";
        if (env == 1) {
            userAgentChain += " Environment:Test";
        } else if (env == 2) {
            userAgentChain += " Environment:Lct";
        } else if (env == 3) {
            userAgentChain += " Environment:Gray";
        }
        if (lane == 1) {
            userAgentChain += "-x";
        } else if (lane == 2) {
            userAgentChain += "-y";
        }

        if (fcmEnv == 1) {
            userAgentChain += " Environment:fcm_test";
        } else if (fcmEnv == 2) {
            userAgentChain += " Environment:fcm_beiyong";
        } else if (fcmEnv == 3) {
            userAgentChain += " Environment:fcm_lct";
        }
        return new UserAgentHeader(userAgentChain);
    }

    /**
     * Configures the SDK; only the first call has an effect.
     *
     * @param ctx  Android Context object.
     * @param options Config Module.
     */
    public static void initSdk(Activity ctx, OperateConfig options) {
        if (initStarted) {
            return;
        }
        Logger2.info(options);

        SdkConfig.Builder builder = new SdkConfig.Builder(ctx.getApplicationContext());
        // The host groups and check URLs reach DomainRecovery through this builder. Each host
        // switch is sent as a net.domain_recovery event carrying the old and new host.
        builder.gameKey(options.getGameKey())
                .sdkName(ProviderRegistry.sdkName)
                .displayName(ResourceHelper.getString(ResourceHelper.string("m4399_ope_init_prompt_sdk_name")))
                .version(ProviderRegistry.getVersion()).buildType("release")
                .module("operate").addHeader(SdkInitializer.buildUserAgentInfo())
                .addHeader(ComponentRegistry.getInstance().commonHeader())
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .enterAnim(ResourceHelper.animId("m4399_ope_support_slide_in_right"))
                .exitAnim(ResourceHelper.animId("m4399_ope_support_slide_out_left"))
                .popEnterAnim(ResourceHelper.animId("m4399_ope_support_slide_in_left"))
                .popExitAnim(ResourceHelper.animId("m4399_ope_support_slide_out_right"))
                .animStyle(ResourceHelper.styleId("m4399.Anim.Slide"))
                .debuggable(options.isDebug())
                .enabled(true)
                .domainRecovery(
                        RECOVERY_DOMAINS,
                        RESTORE_CHECK_URLS,
                        new DomainRecovery.DomainChangeListener() {
                            @Override
                            public void onDomainChanged(String prev, String current) {
                                new EventReport().action("net.domain_recovery")
                                        .put("prev", prev).put("current", current)
                                        .send();
                            }
                        });

        // The builder takes effect only here; the user info provider below is installed after it.
        SdkConfig.apply(builder);

        // Each getter reads the provider's current user on every call, so the values follow later
        // logins.
        SdkConfig.setUserInfoProvider(new SdkConfig.UserInfoProvider() {
            @Override
            public String getState() {
                return ProviderRegistry.getInstance().getUser().state;
            }

            @Override
            public String getUid() {
                return ProviderRegistry.getInstance().getUser().uid;
            }

            @Override
            public String name() {
                return ProviderRegistry.getInstance().getUser().name;
            }
        });
        initStarted = true;
    }

    /**
     * On Android versions above 8.1 (API 27), sets the current ActivityThread's
     * mHiddenApiWarningShown flag through reflection; the PackageParser$Package constructor is
     * only looked up and made accessible. Any failure, such as a missing class or field, is
     * swallowed so startup continues.
     */
    private static void unlockHiddenApi() {
        try {
            if (SysInfo.sdkInt > Build.VERSION_CODES.O_MR1) {
                Class<?> packageClass = Class.forName(
                        "android.content.pm.PackageParser$Package");
                Constructor<?> declaredConstructor = packageClass.getDeclaredConstructor(
                        String.class);
                declaredConstructor.setAccessible(true);
                Class<?> activityThreadClass = Class.forName(
                        "android.app.ActivityThread");
                Method method = activityThreadClass.getDeclaredMethod(
                        "currentActivityThread");
                method.setAccessible(true);
                Object activityThread = method.invoke(null);
                Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField(
                        "mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Initialize SDK with params.
     * <p>Call before other operations if not {@link #isInitialized()}.
     *
     * @param ctx  the starting Activity.
     * @param config {@link OperateConfig}
     */
    public static void startInit(Activity ctx, OperateConfig config) {
        // A second call while the first is still running is dropped without any callback.
        if (initState == IN_PROGRESS) {
            Logger2.info(
                    ProviderRegistry.sdkName + " is initializing, " +
                            "refuse this time!!!");
            return;
        } else if (initState == COMPLETED) {
            // Answers as the first start does: failed without the native library, then a cloud
            // game without the check, others from the session behind it.
            JSONObject session = ProviderRegistry.getInstance().getSession();
            notifyCheckResult(loadNativeLibrary() && (config.isCloudGame()
                    || config.isCheckEnabled() && CheckResult.check(ctx, config, session).passed),
                    new LogoutCallback());
            return;
        }
        // Set before doInit, so any startInit call made before a result arrives is refused.
        initState = IN_PROGRESS;

        doInit(ctx, config);
    }

    /**
     * Every result, success or failure, goes through the current session listener's onLogin.
     */
    private static void notifyCheckResult(boolean success,
                                          final LogoutCallback callback) {
        SessionManager.getInstance().getListener()
                .onLogin(success, callback);
    }

    private static void doInit(final Activity activity,
                               final OperateConfig config) {
        // initSdk does nothing after its first full run, so a retried start keeps the earlier
        // config.
        initSdk(activity, config);
        unlockHiddenApi();

        // Without the native library nothing else runs, and init completes as failed.
        if (!loadNativeLibrary()) {
            onInitFinished(false, new LogoutCallback());
            return;
        }

        PreInit.prepare();
        final ProviderRegistry provider = ProviderRegistry.getInstance();
        // The outcome arrives in this callback. Every branch ends by calling onInitFinished,
        // either directly or when the error dialog closes, except a failed cloud game, which
        // resets the state to 0.
        provider.init(activity, new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                if (result.isSuccess()) {
                    if (config.isCheckEnabled() && !config.isCloudGame()) {
                        Context context = activity.getApplicationContext();
                        // prepareCheck runs before CheckResult.check on every successful start
                        // that uses the check.
                        config.prepareCheck();
                        CheckResult check = CheckResult.check(context, config, provider.getSession());
                        if (check.passed) {
                            onInitFinished(true, new LogoutCallback());
                        } else {
                            showInitError(activity, check);
                        }
                        return;
                    }

                    Logger2.info(
                            "VENDOR OPERATE WARNING: sdk checker disabled, " +
                                    "check developer guide carefully...");

                    // With the check disabled, a non-cloud game sees the error dialog, and init
                    // ends as failed once the dialog closes.
                    if (!config.isCloudGame()) {
                        ProviderRegistry.getInstance().getSession();
                        // Show error
                        showInitError(activity, null);
                        return;
                    }
                    // A cloud game runs without the check, so its successful start ends here.
                    onInitFinished(true, new LogoutCallback());
                    return;
                } else {
                    if (config.isCloudGame()) {
                        Navigator.showToast(ResourceHelper.string("m4399_ope_pay_cloud_error_init"));
                        // Returns to 0 without completing, so the next startInit runs a full init
                        // again; the listener still hears the failure.
                        initState = 0;
                        notifyCheckResult(false, new LogoutCallback());
                        return;
                    }

                    Navigator.showToast(ResourceHelper.string("m4399_ope_init_config_error"));
                    // Only the non-cloud failure restores AppInfo from the provider's device info
                    // before reporting failure.
                    AppInfo.restore(provider.getDeviceInfo());
                }

                // A failed start reports failure here and marks init completed.
                onInitFinished(false, new LogoutCallback());
            }
        });
    }

    public static void onInitFinished(boolean success, LogoutCallback callback) {
        // Keeps a result from being delivered twice, for example by a dialog dismissed after init
        // already finished.
        if (SdkInitializer.isInitialized()) {
            return;
        }
        SdkInitializer.initState = COMPLETED;
        notifyCheckResult(success, callback);
    }

    /**
     * Return whether it is initialized.
     *
     * @return whether is it initialized.
     */
    public static boolean isInitialized() {
        return initState == COMPLETED;
    }

    private static void showInitError(final Activity ctx,
                                      final CheckResult checkResult) {
        // Without a check result the check was disabled; closing the dialog ends init as failed.
        String message = checkResult == null
                ? ResourceHelper.getString("m4399_ope_init_check_disabled") : checkResult.message;
        CommonDialog dialog = new CommonDialog(ctx, new BaseDialog.DialogBuilder().setMessage(message)
                .setPositiveButton(ResourceHelper.getString("m4399_ope_quit_game"),
                        (d, which) -> d.dismiss()));
        // Any way of closing the dialog, the quit button or otherwise, reports failure through
        // onInitFinished.
        dialog.setOnDismissListener(d -> onInitFinished(false, new LogoutCallback()));
        dialog.show();
    }

    private static boolean loadNativeLibrary() {
        try {
            // Throwable is caught so that an UnsatisfiedLinkError from a missing or incompatible
            // library becomes false instead of a crash.
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
