/*
 * Tests the coupon popup shown by CouponDialogHelper against the local server. setUp starts the
 * server, initialises the provider registry on a fresh activity and waits for success. It then
 * signs in user u1 with state s1, because both the request and the stored keys are per user. The
 * helpers return the parameters of the last coupon request and wait for the dialog to show. They
 * also detect the end of the flow from the OperateSDK log line that starts with coupon flow
 * finished.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.m4399.operate.provider.ProviderRegistry;
import cn.m4399.operate.provider.UserModel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    private static final String CONNECTS = "key_coupon_connects_u1";
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Results.LoginResult> started = new AtomicReference<>();
        ProviderRegistry.getInstance().init(activity, started::set);
        assertTrue(TestServer.await(started).isSuccess());
        UserModel user = new UserModel();
        user.uid = "u1";
        user.state = "s1";
        ProviderRegistry.getInstance().updateUser(user);
        SessionManager.getInstance().setConfig(new OperateConfig().setGameKey("game-1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Dialog showDialog() throws InterruptedException {
        // Clearing the log first means finished() sees only the line from the flow started here,
        // not one left by an earlier run.
        ShadowLog.clear();
        CouponDialogHelper.show();
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Map<String, String> sent() {
        // Keeping b in reduce yields the last matching request; get throws if no coupon request
        // was sent at all.
        return server.requests().stream().filter(r -> r.path.endsWith("gbcoupon-getNew.html"))
                .reduce((a, b) -> b).get().params;
    }

    private boolean finished() {
        return ShadowLog.getLogsForTag("OperateSDK").stream().anyMatch(l -> l.msg.startsWith("coupon flow finished"));
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceHelper.id(id)).performClick();
    }

    @Test
    public void aGoodReplyShowsTheServersCouponAndItsButtonsDoTheirJobs() throws Exception {
        Dialog dialog = showDialog();
        TextView title = dialog.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_dialog_title"));
        TextView condition = dialog.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_condition"));
        assertEquals("New coupon of game-1", title.getText().toString());
        assertEquals("for u1", condition.getText().toString());
        assertEquals("s1", sent().get("state"));
        // The pop time saved when the dialog shows is checked again below as the last_time
        // parameter of the next request.
        String shown = Preferences.getString("key_coupon_pop_time_u1", "");
        assertFalse(shown.isEmpty());

        click(dialog, "m4399_ope_id_btn_coupon_box");
        assertEquals("https://m.sdk-api.example/coupon-box.html?uid=u1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The coupon-box button opens its page with the user's uid but leaves the dialog up.
        assertTrue(dialog.isShowing());

        // Get closes the dialog at once. Once the flow finishes, a connects value containing
        // expire is stored for u1.
        click(dialog, "m4399_ope_id_btn_coupon_get");
        assertFalse(dialog.isShowing());
        TestServer.until(this::finished);
        String connects = Preferences.getString(CONNECTS, "");
        assertTrue(connects, connects.contains("\"expire\""));

        // Reopening sends back the stored connects value and the saved pop time; cancelling then
        // finishes the flow.
        click(showDialog(), "m4399_ope_id_btn_coupon_cancel");
        TestServer.until(this::finished);
        assertEquals(connects, sent().get("connects"));
        assertEquals(shown, sent().get("last_time"));
    }

    @Test
    public void aFailedReplyShowsNothingAndStillFinishes() throws Exception {
        server.route("gbcoupon-getNew.html", params -> ApiServer.Reply.refused(404, "no coupon"));
        CouponDialogHelper.show();
        TestServer.until(this::finished);
        // A refused reply shows no dialog, and no pop time is saved for u1.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", Preferences.getString("key_coupon_pop_time_u1", ""));
    }

    @Test
    public void anExpiredStoredValueIsClearedAndNotSent() throws Exception {
        // This stored value counts as expired. Showing the dialog must send no connects parameter
        // and leave the key empty.
        Preferences.putString(CONNECTS, "{\"cmd\":{\"expire\":\"1\"}}");
        showDialog();
        assertFalse(sent().containsKey("connects"));
        assertEquals("", Preferences.getString(CONNECTS, "x"));
    }
}
