/*
 * Tests SessionManager.start, which asks the server in order for conf-init, func-switch and conf,
 * and checks the dialogs and onLogin reports that follow. setUp closes any SessionController and
 * resets SdkInitializer's initStarted flag so each test may start again, then sets game key
 * game-1. start records each onLogin call as a string in heard. Server routes decide each case: by
 * default the app comes back not registered, while routed error replies bring up the retry dialog.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {
    private ApiServer server;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        SessionController.close();
        // initStarted is static, so a value left by an earlier test would carry over; the field is
        // private, hence the reflection.
        java.lang.reflect.Field started = SdkInitializer.class.getDeclaredField("initStarted");
        started.setAccessible(true);
        started.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.getInstance().setConfig(new OperateConfig().setGameKey("game-1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        SessionManager.getInstance().start(activity, new AbstractSdkCallback() {
            @Override
            public void onLogin(boolean success, LogoutCallback callback) {
                heard.add("onLogin " + success);
            }
        });
    }

    private Dialog dialogWith(String id, String text) throws InterruptedException {
        // Waits until a dialog is showing, then fails with the view's actual text if it lacks the
        // expected phrase.
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog.findViewById(ResourceHelper.id(id));
        assertTrue(view.getText().toString(), view.getText().toString().contains(text));
        return dialog;
    }

    @Test
    public void startAsksTheServerAndTheUnregisteredAppEndsFailedOnce() throws Exception {
        start();
        Dialog dialog = dialogWith("m4399_ope_id_tv_message", "not registered");
        assertEquals("[conf-init.html, func-switch.html, conf.html]", paths());
        assertEquals("game-1", SessionStore.load().getJSONObject("game").getString("game_key"));
        // Nothing is reported while the not-registered dialog is up; onLogin false arrives only
        // after its button is pressed.
        assertTrue(heard.isEmpty());

        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_positive")).performClick();
        TestServer.until(() -> !heard.isEmpty());
        // A later onInitFinished(true) adds no success report, and a new startInit answers the
        // same failure again, so each start yields exactly one report.
        SdkInitializer.onInitFinished(true, new LogoutCallback());
        assertEquals("[onLogin false]", heard.toString());

        SdkInitializer.startInit(activity, SessionManager.getInstance().getConfig());
        assertEquals("[onLogin false, onLogin false]", heard.toString());
    }

    @Test
    public void aFailedStartShowsTheRetryDialogAndRetryAsksAgain() throws Exception {
        server.route("conf-init.html", params -> new ApiServer.Reply(503, "{}"));
        start();
        Dialog dialog = dialogWith("m4399_ope_id_btn_positive", "Retry");
        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_positive")).performClick();
        // Retry sends conf-init again, making two requests in all and nothing else.
        TestServer.until(() -> server.requests().size() == 2);
        assertEquals("[conf-init.html, conf-init.html]", paths());
    }

    @Test
    public void quitGameOnTheRetryDialogClosesItAndFailsOnce() throws Exception {
        server.route("conf-init.html", params -> new ApiServer.Reply(500, "{}"));
        // The config is made non-cancelable before starting, and the dialog's negative button is
        // then expected to read Quit game.
        SessionManager.getInstance().getConfig().setCancelable(false);
        start();
        Dialog dialog = dialogWith("m4399_ope_id_btn_negative", "Quit game");
        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_negative")).performClick();
        TestServer.until(() -> !heard.isEmpty());
        assertEquals("false [onLogin false]", dialog.isShowing() + " " + heard);
    }

    @Test
    public void aCloudGameWithTheCheckOffStartsAsSuccessAndASecondStartAnswersTheSame() throws Exception {
        // With the check off and cloud game on, start reports success without showing a dialog,
        // and a second startInit repeats that success.
        SessionManager.getInstance().getConfig().setCheckEnabled(false).setCloudGame(true);
        start();
        TestServer.until(() -> !heard.isEmpty());
        SdkInitializer.startInit(activity, SessionManager.getInstance().getConfig());
        assertEquals("[onLogin true, onLogin true]", heard.toString());
    }

    @Test
    public void aSecondStartWhileOneRunsIsRefused() throws Exception {
        start();
        // This startInit comes straight after the first while it is still running, so only one
        // conf-init request may reach the server.
        SdkInitializer.startInit(activity, SessionManager.getInstance().getConfig());
        dialogWith("m4399_ope_id_tv_message", "not registered");
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("conf-init.html")).count());
    }

    private String paths() {
        List<String> names = new ArrayList<>();
        for (ApiServer.Request r : server.requests()) {
            // Keeps only the text after the last slash, so the list compares bare file names in
            // request order.
            names.add(r.path.substring(r.path.lastIndexOf('/') + 1));
        }
        return names.toString();
    }
}
