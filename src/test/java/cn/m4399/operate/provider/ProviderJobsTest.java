/*
 * Checks two provider jobs under Robolectric. The first test checks that the device id is kept in
 * two places, a preference and a hidden file on external storage, and that losing either copy is
 * repaired from the other. The second test drives AppLifecycleTimer by feeding messages straight
 * into its private handler. It records the active offsets and app states the timer announces.
 */
package cn.m4399.operate.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import cn.m4399.operate.Preferences;
import cn.m4399.operate.SdkConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;

@RunWith(RobolectricTestRunner.class)
public class ProviderJobsTest {

    @Test
    public void aDeviceIdMissingFromOneCopyIsRepairedFromTheOther() {
        SdkConfig.apply(new SdkConfig.Builder(RuntimeEnvironment.getApplication()));
        // The permission and the root directory let UdidStore write its file copy, which the
        // second half of the test deletes and expects to be recreated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        String udid = ProviderRegistry.getInstance().getUdid();
        assertEquals(62, udid.length());
        assertEquals(udid, ProviderRegistry.getInstance().createParams().get("udid"));

        // With the preference copy gone, a new UdidStore must find the same id in the file and
        // write the preference back.
        Preferences.remove("local_udid");
        assertEquals(udid, new UdidStore().getUdid());
        assertEquals(udid, Preferences.getString("local_udid", ""));

        File root = Environment.getExternalStorageDirectory();
        // .sys_idx0 is deleted from every directory under the root, so the test does not rely on
        // which one held it. Only the preference copy is left, and the file must reappear under
        // .system_ext.
        for (String dir : root.list()) {
            new File(new File(root, dir), ".sys_idx0").delete();
        }
        File file = new File(new File(root, ".system_ext"), ".sys_idx0");
        assertEquals(udid, new UdidStore().getUdid());
        assertTrue(file.exists());
    }

    @Test
    public void theTimerCountsActiveTimeAsItsCommentsSayAndAnnouncesStates() throws Exception {
        SdkConfig.apply(new SdkConfig.Builder(RuntimeEnvironment.getApplication()));
        AppLifecycleTimer timer = new AppLifecycleTimer(10);
        List<Long> offsets = new ArrayList<>();
        List<AppLifecycleTimer.AppState> states = new ArrayList<>();
        timer.addTickListener((foreground, activeOffset, loopCount, period) -> offsets.add(activeOffset));
        timer.addStateListener(states::add);
        timer.start(3600);
        // The handler field is private, so reflection is used to reach it. The test then posts
        // ticks directly instead of waiting for the timer's period to pass.
        Field field = AppLifecycleTimer.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(timer);
        for (boolean active : new boolean[]{true, true, false, true}) {
            // Each message uses what 255 and carries the active flag as obj. The four flags true,
            // true, false, true give the four ticks asserted below.
            handler.obtainMessage(255, active).sendToTarget();
        }
        // The messages stay queued until the main looper is idled, so all four are handled before
        // stop.
        shadowOf(Looper.getMainLooper()).idle();
        timer.stop();
        // Across the ticks active, active, inactive, active, the offset grows by 10, 10, 5, 5.
        assertEquals("[10, 20, 25, 30]", offsets.toString());
        // Only changes are announced. start gives APP_DID_FINISH_LAUNCHING, the first false gives
        // RESIGN_ACTIVE and the last true gives BECOME_ACTIVE. The second true in a row adds
        // nothing.
        assertEquals("[APP_DID_FINISH_LAUNCHING, APP_WILL_RESIGN_ACTIVE, APP_DID_BECOME_ACTIVE]", states.toString());
    }
}
