/*
 * Runs real ffmpeg commands through FfmpegTask under Robolectric and checks what reaches its two
 * callbacks, both of which must arrive on the main looper. Each task gets a ProgressSource with a
 * chosen start value and an end value of 1. start records every progress value and the final
 * CommandResult. await advances the main looper in 10 ms steps, up to 2000 times, until a result
 * lands. The debuggable flag set through SdkConfig decides whether a log file is kept.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FfmpegTaskTest {
    /**
     * A one-second lavfi test pattern, 64 by 64 pixels at 10 frames a second, so ffmpeg needs no
     * input file.
     */
    private static final String CLIP = "testsrc=duration=1:size=64x64:rate=10";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private final AtomicReference<CommandResult> result = new AtomicReference<>();

    private static FfmpegTask task(float start, String... args) {
        return new FfmpegTask(args, new FfmpegTask.ProgressSource() {
            public float getStartValue() {
                return start;
            }

            public float getEndValue() {
                return 1;
            }
        });
    }

    private void debuggable(boolean on) {
        SdkConfig.apply(new SdkConfig.Builder(RuntimeEnvironment.getApplication()).debuggable(on));
    }

    private void start(FfmpegTask task) {
        task.execute(p -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            progress.add(p);
        }, r -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result.set(r);
        });
    }

    /** Runs the main looper, its clock moving on, until the result is delivered. */
    private CommandResult await() throws InterruptedException {
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            // Posted callbacks run only when the main looper is idled here. The real sleep gives
            // ffmpeg's work time to move on between passes.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void convertsAClipThatFfmpegMakesAndReportsProgress() throws Exception {
        debuggable(true);
        File out = new File(dir.getRoot(), "clip.mp4");
        start(task(10000, "-f", "lavfi", "-i", CLIP, out.getPath()));
        CommandResult r = await();

        assertEquals(0, r.code);
        assertTrue(out.length() > 0);
        assertTrue(r.duration > 0);
        // With debugging on, the result carries a log file that holds ffmpeg's version banner.
        assertTrue(FileHelper.readText(r.logFile).contains("ffmpeg version"));
        assertFalse(progress.isEmpty());
    }

    @Test
    public void aBadArgumentGivesNonZeroAndNoLogWhenLoggingIsOff() throws Exception {
        debuggable(false);
        start(task(10000, "-no-such-option"));
        CommandResult r = await();

        assertNotEquals(0, r.code);
        // With debugging off, even a failed command leaves the result with no log file.
        assertNull(r.logFile);
    }

    @Test
    public void cancelStopsALongCommand() throws Exception {
        debuggable(false);
        // -re makes ffmpeg read input at its native rate, so this 60-second source would run a
        // full minute. Cancel is retried on every pass until a result arrives, and the result must
        // be non-zero and come within ten seconds.
        FfmpegTask task = task(10000, "-re", "-f", "lavfi", "-i", "testsrc=duration=60", "-f", "null", "-");
        start(task);
        long begin = System.currentTimeMillis();
        for (int i = 0; i < 500 && result.get() == null; i++) {
            task.cancel();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        assertNotEquals(0, result.get().code);
        assertTrue(System.currentTimeMillis() - begin < 10000);
    }

    @Test
    public void progressRisesThroughBothStagesAndStaysBelowTheEnd() throws Exception {
        debuggable(false);
        // Start 100 and end 1: the first stage reaches 0.94 after 94 ms, the second creeps on.
        start(task(100, "-re", "-f", "lavfi", "-i", CLIP, "-f", "null", "-"));
        await();

        for (int i = 1; i < progress.size(); i++) {
            // Each reported value must be strictly greater than the one before it.
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        float last = progress.get(progress.size() - 1);
        // The last value must pass 0.94 yet stay at or below 0.99, so progress never reaches the
        // end value of 1.
        assertTrue(last > 0.94f && last <= 0.99f);
    }
}
