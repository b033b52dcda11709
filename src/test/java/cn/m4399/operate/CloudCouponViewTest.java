/*
 * Tests the JavaScript interface named operate that CloudGameCouponViewProvider adds to its
 * WebView for cloud games. setUp applies a fresh SdkConfig, clears the provider registry's sync
 * store and sets a cloud-game config with game key game-1. It then builds the view on a
 * Robolectric activity and pulls the interface object out of the shadow WebView. The tests call
 * its methods by name, as page script would, and check the JSON answers, per-user option storage,
 * the bind-phone dialog and action routing.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import cn.m4399.operate.api.CloudGameCouponViewProvider;
import cn.m4399.operate.provider.ProviderRegistry;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudCouponViewTest {
    private final AtomicReference<String> verified = new AtomicReference<>();
    private Activity activity;
    private Object js;

    @Before
    public void setUp() {
        SdkConfig.apply(new SdkConfig.Builder(RuntimeEnvironment.getApplication()));
        ProviderRegistry.getInstance().init();
        // Clearing the sync store keeps options written by an earlier test out of the merged
        // answer that the sync test checks.
        ProviderRegistry.getInstance().getSyncStore().clear();
        SessionManager.getInstance().setConfig(new OperateConfig().setGameKey("game-1").setCloudGame(true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the second callback records anything. It joins code and message into one string,
        // which the bind-phone test compares.
        WebView view = CloudGameCouponViewProvider.create(activity, "https://m.sdk-api.example/coupon.html",
                "token-1", (code, message) -> { }, (code, message) -> verified.set(code + message));
        assertEquals("https://m.sdk-api.example/coupon.html", shadowOf(view).getLastLoadedUrl());
        js = shadowOf(view).getJavascriptInterface("operate");
    }

    /** Calls the interface as the page's script does, by name. */
    private Object call(String name, Object... args) throws Exception {
        // Matching by name alone takes the first public method with that name, so overloads are
        // not told apart. An unknown name fails the test with that name as the message.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // Invoking a public method reflectively is refused when its declaring class is not
                // public; setAccessible lets the call through either way.
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new AssertionError(name);
    }

    private void signIn(String uid) throws Exception {
        // Signs in by passing the uid and a fixed state to refreshUser, in the same JSON shape
        // page script sends.
        call("refreshUser", "{\"uid\":\"" + uid + "\",\"state\":\"s\"}");
    }

    @Test
    public void theInterfaceAnswersWhatTheSdkHolds() throws Exception {
        JSONObject sdk = new JSONObject((String) call("sdk"));
        assertTrue(sdk.getBoolean("forCloud"));
        assertEquals(AppInfo.getSdkVersionName(), sdk.getString("versionName"));
        assertEquals("game-1", new JSONObject((String) call("game")).getString("gameKey"));

        JSONObject box = new JSONObject((String) call("gameBox"));
        // Before any package is installed, the game-box answer reports not installed. Installing a
        // PackageInfo under the game-box package name through the shadow package manager flips it
        // to installed and exposes version 5.1.
        assertFalse(box.getBoolean("installed"));
        assertEquals(ProviderRegistry.getInstance().getUdid(), box.getString("udid"));
        PackageInfo info = new PackageInfo();
        info.packageName = AppInfo.GAME_BOX_PACKAGE;
        info.versionName = "5.1";
        shadowOf(activity.getPackageManager()).installPackage(info);
        box = new JSONObject((String) call("gameBox"));
        assertTrue(box.getBoolean("installed"));
        assertEquals("5.1", box.getString("versionName"));
    }

    @Test
    public void syncKeepsOptionsPerUserAndAnswersWithoutThePrefix() throws Exception {
        signIn("u1");
        assertEquals(1, new JSONObject((String) call("sync", "{\"sound\":1}")).getInt("sound"));
        signIn("u2");
        // After switching to u2, the answer holds u2's value without a prefix and u1's earlier
        // value under u1-. Storage keeps u2's value under u2-.
        JSONObject options = new JSONObject((String) call("sync", "{\"sound\":0}"));
        assertEquals(0, options.getInt("sound"));
        assertEquals(1, options.getInt("u1-sound"));
        assertTrue(Preferences.getString("key_sync_options", "").contains("\"u2-sound\":0"));
    }

    @Test
    public void bindPhoneShowsTheVerifyDialogWhoseButtonCallsTheListener() throws Exception {
        call("bindPhone", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing confirm reports code 0 with the verify-content string, then closes the dialog.
        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_coupon_verify_confirm")).performClick();
        assertEquals("0" + ResourceHelper.getString("m4399_ope_could_game_coupon_verify_content"), verified.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void performActionRoutesAndRefreshUserChangesTheUser() throws Exception {
        call("performAction", "{\"type\":\"url\",\"target\":\"https://m.sdk-api.example/box.html\"}");
        // A url action starts an activity whose data string is the action's target.
        assertEquals("https://m.sdk-api.example/box.html", shadowOf(activity).getNextStartedActivity().getDataString());
        signIn("u9");
        assertEquals("u9", ProviderRegistry.getInstance().getUser().uid);
    }
}
