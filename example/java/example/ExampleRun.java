package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.Http;
import cn.m4399.operate.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.cocos.lib.JsbBridge;

import standin.ApiServer;

/**
 * Runs the example host under Robolectric against the stand-in server (stopped when the property
 * example.server is "stopped") and prints what it shows and hears; a dialog's first button is
 * pressed, as a player would. Then the game's script asks the ad bridge for the ad SDK's start and
 * a splash ad, and its replies are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer();
        System.setProperty(Http.BASE_PROPERTY, server.start(0));
        if ("stopped".equals(System.getProperty("example.server"))) {
            server.stop();
        }
        Robolectric.buildActivity(HostActivity.class).setup();
        Dialog dialog = null;
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds in all, give background
        // requests time to post the dialog to the main thread.
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            dialog = ShadowDialog.getLatestDialog();
        }
        CharSequence message = ((TextView) dialog.findViewById(ResourceHelper.id("m4399_ope_id_tv_message"))).getText();
        TextView button = dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_positive"));
        System.out.println("dialog: '" + message + "' [" + button.getText() + "]");
        if (!"stopped".equals(System.getProperty("example.server"))) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
        JsbBridge.setScriptCallback((id, reply) -> System.out.println("script heard: " + id + " -> \"" + reply + "\""));
        JsbBridge.sendToNative("initAd", "{\"appId\":\"example-app\"}");
        // Idling here runs the reply posted for the first message before the second message is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        JsbBridge.sendToNative("splashAd", "{\"unitId\":\"example-splash\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
