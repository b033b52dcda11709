/*
 * Drives RechargeActivity against a local ApiServer. setUp resets the shared session and pay state
 * before each test. launch opens the screen through AbsActivity.start from a host activity, with
 * StatusInfo as the entry page, and replays the intent the host started. The view, text and row
 * helpers look views up by resource name, and the tests wait with TestServer.until for pages to
 * change as server replies arrive.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.PaySession;
import cn.m4399.operate.PaymentGate;
import cn.m4399.operate.Preferences;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.Results;
import cn.m4399.operate.StatusInfo;
import cn.m4399.operate.TestServer;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.NavigationBar;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private ApiServer server;
    private ActivityController<RechargeActivity> controller;
    private RechargeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server with the default routes, so a route overridden with
        // server.route lasts for that test only.
        server = TestServer.start();
        // PaySession is a singleton and SessionStore persists. An empty session, a coupon refresh
        // and release clear what an earlier test left behind.
        SessionStore.save(new JSONObject());
        PaySession.getInstance().getCoupons().refresh();
        PaySession.getInstance().release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the screen as the SDK does, on the pay status page. */
    private void launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AbsActivity.start(host, RechargeActivity.class).setEntryFragment(StatusInfo.class).launch();
        // Robolectric only records the started intent on the host. Building the activity from that
        // intent carries the entry page extras into RechargeActivity.
        controller = Robolectric.buildActivity(RechargeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private View view(String id) {
        // findViewById gives null when the current page has no such view. The tests use this to
        // tell which page is showing.
        return activity.findViewById(ResourceHelper.id(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Object row(int i) {
        // The adapter's items are compared with plain strings such as "Order A (status 9)".
        return ((ListView) view("m4399_ope_pay_history_list")).getAdapter().getItem(i);
    }

    @Test
    public void unpaidFaqPageShowsServerTipsAndOpensTheFaq() throws Exception {
        launch();
        // The tips come from the default pay-check.html route, which quotes the device udid.
        // Waiting for that prefix waits for the reply to arrive.
        TestServer.until(() -> text("m4399_ope_pay_status_tips").startsWith("Quote device"));
        assertEquals("The payment is not confirmed", text("m4399_ope_pay_status_result"));
        view("m4399_nav_tools").performClick();
        // The result view disappearing marks the switch from the status page to the FAQ page.
        TestServer.until(() -> view("m4399_ope_pay_status_result") == null);
        assertEquals("FAQ", text("m4399_nav_title"));
    }

    @Test
    public void gateAnswersUnpaidTwiceAndHistoryShowsWhatTheServerConfirmed() throws Exception {
        // Each load asks pay-inquiry.html, whose default route answers status 2. The gate passes
        // that on as code 2 both times, so a repeated load gets the same answer.
        for (int i = 0; i < 2; i++) {
            AtomicReference<Results.LoginResult> answer = new AtomicReference<>();
            PaymentGate.load(Robolectric.buildActivity(Activity.class).get(), answer::set);
            assertEquals(2, TestServer.await(answer).getCode());
        }
        launch();
        // Retry sends a new inquiry. The check waits until PaySession stops inquiring, and then
        // the server's message is shown.
        view("m4399_ope_pay_status_retry").performClick();
        TestServer.until(() -> !PaySession.getInstance().isInquiring());
        assertTrue(text("m4399_ope_pay_status_result").startsWith("No payment from device"));

        // Two stored orders both start at status 0. The route below confirms A and fails B, so
        // only A's row changes (to status 9) and B keeps 0.
        Preferences.putString("m4399_ope_pay_orders", "[{\"no\":\"A\",\"status\":0},{\"no\":\"B\",\"status\":0}]");
        server.route("order-upload.html", p -> new ApiServer.Reply(200, new JSONObject()
                .put("stat", "B".equals(p.get("porder")) ? "fail" : "success").put("upstat", 1).toString()));
        view("m4399_nav_tools").performClick();
        // The list may exist before the upload replies land, so the wait also requires row 0 to
        // show A's new status.
        TestServer.until(() -> view("m4399_ope_pay_history_list") != null && "Order A (status 9)".equals(row(0)));
        assertEquals("Order B (status 0)", row(1));
    }

    @Test
    public void paidByTheTestShowsSketchThenSuccessAndDestroyReleases() throws Exception {
        // The semaphore holds the pay-success.html reply until the test has seen the progress
        // ring, so the sketch page is checked before the success page. Acquiring and then
        // releasing lets any later call through as well.
        Semaphore poll = new Semaphore(0);
        server.route("pay-success.html", p -> {
            poll.acquireUninterruptibly();
            poll.release();
            return ApiServer.Reply.ok(null);
        });
        PaySession.getInstance().setPayResult(0, "Paid by the test");
        launch();
        View ring = view("m4399_progress_circle");
        // The pending pay-success reply is let go only after the ring has been captured.
        poll.release();
        assertNotNull(ring);
        TestServer.until(() -> view("m4399_ope_pay_status_result") != null);
        assertEquals("Paid by the test", text("m4399_ope_pay_status_result"));
        controller.pause().stop().destroy();
        // After destroy the pay result is back to code -1, the value the FAQ page is chosen for in
        // PayStatusFactoryTest.
        assertEquals(-1, PaySession.getInstance().getPayResult().code);
    }

    @Test
    public void theBarsCloseViewShowsOnceAListenerIsSetAndReachesIt() {
        launch();
        StringBuilder heard = new StringBuilder();
        new NavigationBar(activity.getWindow().getDecorView()).setCloseListener(v -> heard.append("closed"));
        view("m4399_nav_close").performClick();
        // View.VISIBLE is 0, so the expected string is "0 closed". It shows the close view became
        // visible and the click reached the listener.
        assertEquals(View.VISIBLE + " closed", view("m4399_nav_close").getVisibility() + " " + heard);
    }

    @Test
    public void launchWithoutEntryFragmentFinishesWithToast() {
        // A bare Intent has no entry page, so the activity is expected to finish at once and show
        // a toast.
        activity = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("The page could not be opened", ShadowToast.getTextOfLatestToast());
    }
}
