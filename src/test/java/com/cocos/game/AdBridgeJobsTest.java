/*
 * Sends script messages through JsbBridge to JsbBridgeCallback and records every reply the native
 * side sends back as "id=data". setUp clears the AdMain singleton so each test starts without an
 * ad frame. The ad SDK answers on the main looper, so the script helper idles it after each send.
 * The tests cover init then splash, a repeated init, an empty unit id and an unknown message id.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.cocos.game.gdtAdManager.AdMain;
import com.cocos.lib.JsbBridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeJobsTest {
    private final List<String> replies = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // AdMain keeps a static instance. Nulling it by reflection stops the frame and ads of one
        // test from leaking into the next.
        Field instance = AdMain.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsbBridgeCallback.getInstance().start(activity);
        // Replies are joined as id=data, so an empty reply shows up as "bannerAd=".
        JsbBridge.setScriptCallback((id, data) -> replies.add(id + "=" + data));
    }

    private void script(String id, String json) {
        JsbBridge.sendToNative(id, json);
        // The ad SDK posts its answers to the main looper, so idling here delivers them before the
        // next message is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAdThenSplashAdReplyOneAndTheAdIsShownInTheActivity() {
        script("initAd", "{\"appId\":\"1101\"}");
        script("splashAd", "{\"unitId\":\"splash-1\"}");

        assertEquals(Arrays.asList("initAd=1", "splashAd=1"), replies);
        ViewGroup frame = AdMain.getInstance().getMainView();
        assertSame(activity.findViewById(android.R.id.content), frame.getParent());
        assertEquals("splash-1", frame.getChildAt(0).getTag());
    }

    @Test
    public void initAdTwiceBeforeTheStartAnswersAddsTheFrameOnce() {
        // The first initAd is sent without idling, so its start answer is still queued when the
        // second one arrives. Both still reply 1, but the content view gains only one frame.
        JsbBridge.sendToNative("initAd", "{\"appId\":\"1101\"}");
        script("initAd", "{\"appId\":\"1101\"}");

        assertEquals(Arrays.asList("initAd=1", "initAd=1"), replies);
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void anEmptyUnitIdRepliesEmpty() {
        script("initAd", "{\"appId\":\"1101\"}");
        script("bannerAd", "{\"unitId\":\"\"}");

        // An empty unit id fails the load, so the reply data is empty and no ad view is added to
        // the frame.
        assertEquals(Arrays.asList("initAd=1", "bannerAd="), replies);
        assertEquals(0, AdMain.getInstance().getMainView().getChildCount());
    }

    @Test
    public void anUnknownIdGetsNoReply() {
        // No initAd comes first here, and an id the bridge does not handle gets no reply at all.
        script("videoAd", "{\"unitId\":\"v-1\"}");

        assertEquals(0, replies.size());
    }
}
