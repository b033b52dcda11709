/*
 * Hosts a single entry fragment that the launching Intent names by class. ActivityLauncher builds
 * that Intent with the fragment name, an optional theme and a Bundle of arguments. onCreate reads
 * these back, creates the fragment through FragmentFactory, applies the theme and layout, and
 * places the fragment in the shared container. Later fragments are swapped in with showFragment,
 * and back presses and finish are passed to the visible AbsFragment first. If the SDK context, the
 * Intent, the fragment name or the fragment instance is missing, the activity ends through
 * finishBroken.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.ImmersiveHelper;
import cn.m4399.operate.Logger2;
import cn.m4399.operate.Navigator;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkConfig;

import java.util.List;

public abstract class AbsActivity extends FragmentActivity {
    /**
     * Intent extra keys shared by ActivityLauncher, which writes them, and readArguments, which
     * reads them. The class-name prefix keeps them apart from other extras.
     */
    private static final String KEY_ENTRY_FRAGMENT = "AbsActivity.KEY_ENTRY_FRAGMENT";
    private static final String KEY_ACTIVITY_LAYOUT = "AbsActivity.KEY_ACTIVITY_LAYOUT";
    private static final String KEY_ACTIVITY_THEME = "AbsActivity.KEY_ACTIVITY_THEME";
    private static final String KEY_PASSTHROUGH_ARGS = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    private int layoutRes;
    private int themeRes;
    private String entryFragment;
    private Bundle passthroughArgs;

    /**
     * Returns a builder only; nothing starts until launch() is called on it.
     */
    public static ActivityLauncher start(Activity activity, Class clazz) {
        return new ActivityLauncher(activity, clazz);
    }

    /**
     * Returns true only when a non-empty entry fragment name is present. If their extras are
     * absent, the layout falls back to the default support layout and the theme falls back to the
     * SDK theme.
     */
    private boolean readArguments() {
        if (SdkConfig.getContext() == null) {
            return false;
        }

        final Intent receivedIntent = getIntent();
        if (null == receivedIntent) {
            return false;
        }

        layoutRes = receivedIntent.getIntExtra(KEY_ACTIVITY_LAYOUT, ResourceHelper.layout("m4399_ope_support_activity"));
        themeRes = receivedIntent.getIntExtra(KEY_ACTIVITY_THEME, SdkConfig.getTheme());
        entryFragment = receivedIntent.getStringExtra(KEY_ENTRY_FRAGMENT);
        passthroughArgs = receivedIntent.getBundleExtra(KEY_PASSTHROUGH_ARGS);

        return !TextUtils.isEmpty(entryFragment);
    }

    /**
     * Replaces the fragment in the shared container using the SDK's four animations. With
     * withBackEntry, the transaction goes on the back stack under the fragment's class name, so
     * back restores the previous fragment. commitAllowingStateLoss lets this run after state is
     * saved, though such a change can be lost if the activity is restored.
     */
    public final void showFragment(Fragment fragment, boolean withBackEntry) {
        SdkConfig.UiConfig config = SdkConfig.getUiConfig();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(config.enterAnim, config.exitAnim, config.popEnterAnim, config.popExitAnim);

        if (withBackEntry) {
            transaction.addToBackStack(fragment.getClass().getName());
        }

        transaction.replace(ResourceHelper.id("m4399_ope_fragment_container"), fragment).commitAllowingStateLoss();
    }

    /**
     * Calls super.finish() directly, which skips the overridden finish with its pop animation and
     * fragment callback. The toast is shown only when an SDK context exists.
     */
    protected void finishBroken() {
        if (SdkConfig.getContext() != null) {
            Navigator.showToast(ResourceHelper.string("m4399_error_broken_state"));
        }

        super.finish();
    }

    @Override
    public void finish() {
        super.finish();

        SdkConfig.UiConfig config = SdkConfig.getUiConfig();
        if (null != config) {
            overridePendingTransition(config.popEnterAnim, config.popExitAnim);
        }

        // Notifies at most one fragment: the first AbsFragment that is visible, or any AbsFragment
        // when it is the only fragment present.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment && (fragment.isVisible() || 1 == fragments.size())) {
                ((AbsFragment) fragment).onActivityFinish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Offers the back press to each visible AbsFragment in turn; the first one that returns
        // true consumes it. Otherwise the default handling pops the back stack or finishes the
        // activity.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AbsFragment) {
                AbsFragment absFragment = (AbsFragment) fragment;
                if (absFragment.isVisible() && absFragment.handleBackPressed()) {
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!readArguments()) {
            finishBroken();
            return;
        }

        Logger2.debug("%s, %s", entryFragment, String.valueOf(passthroughArgs));
        final Fragment fragment = FragmentFactory.create(entryFragment, Fragment.class);
        if (null == fragment) {
            finishBroken();
            return;
        }
        // passthroughArgs is null when the Intent carries no bundle extra.
        fragment.setArguments(passthroughArgs);

        // A theme res of `0` is not valid, so it is not applied.
        if (0 != themeRes) {
            // Applied before setContentView below, because the layout takes its theme when it is
            // inflated.
            setTheme(themeRes);
        }

        // Set the view and replace container view with the entry fragment.
        if (SdkConfig.getUiConfig().immersive) ImmersiveHelper.apply(this);
        setContentView(layoutRes);

        // Uses TRANSIT_NONE and adds no back-stack entry, so the entry fragment appears without
        // animation and pressing back from it leaves the activity.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(ResourceHelper.id("m4399_ope_fragment_container"), fragment);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Fluent builder for the Intent that readArguments parses; each setter returns this same
     * launcher.
     */
    public static final class ActivityLauncher {
        private final Activity activity;
        private final Intent intent;
        private Bundle args;

        ActivityLauncher(Activity activity, Class clazz) {
            this.activity = activity;
            this.args = new Bundle();
            this.intent = new Intent(activity, clazz);
        }

        public ActivityLauncher setEntryFragment(Class clazz) {
            this.intent.putExtra(KEY_ENTRY_FRAGMENT, clazz.getName());
            return this;
        }

        public ActivityLauncher putArg(String key, String value) {
            this.args.putString(key, value);
            return this;
        }

        /**
         * Replaces the whole bundle, so any putArg values added before this call are dropped;
         * later putArg calls write into the new bundle.
         */
        public ActivityLauncher setArgs(Bundle args) {
            this.args = args;
            return this;
        }

        public ActivityLauncher setThemeRes(int themeRes) {
            this.intent.putExtra(KEY_ACTIVITY_THEME, themeRes);
            return this;
        }

        public void launch() {
            // Does nothing if ActivityChecker reports that the calling activity is no longer
            // alive.
            if (!ActivityChecker.isAlive(activity)) {
                return;
            }

            // The args are attached only here, so the activity receives the bundle as it stands at
            // launch time.
            this.intent.putExtra(KEY_PASSTHROUGH_ARGS, this.args);
            Navigator.startActivity(this.activity, this.intent);
        }
    }
}
