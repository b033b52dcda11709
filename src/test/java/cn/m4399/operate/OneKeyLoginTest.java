/*
 * Tests the one-key login screens CuLoginActivity and CuPrivacyContentActivity. setUp starts the
 * server and runs PreInit.prepare. It then takes the plugin from ComponentRegistry and casts it to
 * the provider class imported above, so every login result the plugin reports lands in heard.
 * Login screens are built from intents carrying a masked phone number and an access code. Privacy
 * screens are built from intents carrying a title and a page address.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.account.onekey.cu.CuLoginActivity;
import cn.m4399.operate.account.onekey.cu.CuPrivacyContentActivity;
import cn.m4399.operate.account.onekey.cu.UnicomConfigProvider;
import cn.m4399.operate.component.OperateActivity;
import component.ComponentRegistry;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private final List<Results.LoginResult> heard = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // prepare must run before the plugin lookup below, because getPlugin returns null until
        // something has been registered.
        PreInit.prepare();
        ((UnicomConfigProvider) ComponentRegistry.getInstance().getPlugin()).setLoginCallback(heard::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CuLoginActivity login() {
        // The extra keys are plain strings and must match exactly what the activity reads, or the
        // screen would show no number and log in without a code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuLoginActivity.class)
                .putExtra("UcLoginActivity.KEY_DESENSITISED_PHONE_NO", "186****0000")
                .putExtra("UcLoginActivity.KEY_DESENSITISED_ACCESS_CODE", "code-1");
        return Robolectric.buildActivity(CuLoginActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.id(id))).getText().toString();
    }

    @Test
    public void anUntickedBoxAsksFirstAndConfirmingLogsInWithTheAccessCode() throws Exception {
        CuLoginActivity activity = login();
        assertEquals("186****0000", text(activity, "ct_account_insensitive_phone"));
        assertEquals(ResourceHelper.getString("unicom_label_service_provider"), text(activity, "ct_account_brand_view"));
        String terms = ResourceHelper.getString("m4399_onekey_privacy_unicom_title");
        assertTrue(text(activity, "ct_auth_privacy_text").endsWith(terms));

        // The privacy box starts unticked, so the login button only opens the confirm dialog and
        // reports nothing yet.
        activity.findViewById(ResourceHelper.id("ct_account_login_btn")).performClick();
        assertTrue(heard.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Agreeing in the dialog logs in at once. Exactly one successful result arrives, carrying
        // the intent's access code, and the screen starts finishing.
        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_positive")).performClick();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).isSuccess());
        assertEquals("code-1", heard.get(0).getData().getString("access_code"));
        assertTrue(activity.isFinishing());

        // A tap after finishing adds no second result, so each screen delivers its outcome once.
        activity.findViewById(ResourceHelper.id("ct_account_login_btn")).performClick();
        assertEquals(1, heard.size());
    }

    @Test
    public void backGives80200() {
        CuLoginActivity activity = login();
        // Backing out reports a failed result with code 80200 and finishes the screen.
        activity.onBackPressed();
        assertEquals(80200, heard.get(0).getCode());
        assertFalse(heard.get(0).isSuccess());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrivacyLinkOpensItsAddressInOperateActivity() {
        CuLoginActivity activity = login();
        // Taps the first clickable span in the privacy text, the way a user taps the terms link.
        TextView privacy = activity.findViewById(ResourceHelper.id("ct_auth_privacy_text"));
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
        // Building the started intent into OperateActivity shows the page loads the terms address
        // from resources in its WebView, titled with the terms title.
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, next).setup().get();
        WebView web = page.findViewById(ResourceHelper.id("m4399_ope_id_webview"));
        assertEquals(ResourceHelper.getString("m4399_login_privacy_protocol_unicom"), shadowOf(web).getLastLoadedUrl());
        assertEquals(ResourceHelper.getString("m4399_onekey_privacy_unicom_title"), text(page, "m4399_ope_id_tv_title"));
    }

    @Test
    public void thePrivacyScreenShowsTheIntentsPageAndReturns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuPrivacyContentActivity.class)
                .putExtra("UcPrivacyContentActivity.KEY_TITLE", "Terms")
                .putExtra("UcPrivacyContentActivity.KEY_ENTRY", "https://terms.example/a.html");
        CuPrivacyContentActivity activity = Robolectric.buildActivity(CuPrivacyContentActivity.class, intent).setup().get();
        assertEquals("Terms", text(activity, "ct_account_webview_title"));
        WebView web = activity.findViewById(ResourceHelper.id("ct_account_webview"));
        assertEquals("https://terms.example/a.html", shadowOf(web).getLastLoadedUrl());

        // The return button only finishes the privacy screen; no login result is involved.
        activity.findViewById(ResourceHelper.id("ct_account_webview_return")).performClick();
        assertTrue(activity.isFinishing());
    }
}
