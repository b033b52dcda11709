/*
 * Runs an ffmpeg command through the native Ffmpeg binding on the background thread and shows
 * made-up progress while it runs. doInBackground starts a ticker, starts the command and blocks
 * until it ends, then stops the ticker and returns the exit code, elapsed time and log path. The
 * ticker posts callbacks on the main thread in stages: time-based growth to 94%, then a slow creep
 * toward 99%. cancel may be called from another thread while the command runs.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.m4399.operate.ffmpeg.Ffmpeg;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FfmpegTask extends ProgressTask {
    private final String[] ffmpegArgs;
    private final ProgressSource progressSource;
    /**
     * Id returned by Ffmpeg.exec; a positive value means a command was started. It is volatile so
     * cancel, running on another thread, reads the latest id.
     */
    private volatile int runningId;

    private File createTempDir() {
        File dir = new File(SdkConfig.getContext().getFilesDir(), "m4399_temp");
        FileHelper.ensureDir(dir);
        return dir;
    }

    /**
     * Returns null if the temp file cannot be created, and the command then runs with a null log
     * path.
     */
    private String createLogFile() {
        String log = null;
        try {
            log = File.createTempFile("ffmpeg_cmd_", ".log", createTempDir())
                    .toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return log;
    }

    /**
     * Cancel running task.
     */
    public void cancel() {
        // Read once into a local so the test and the cancel use the same id.
        int id = runningId;
        if (id > 0) {
            Ffmpeg.cancel(id);
        }
    }

    @Override
    protected CommandResult doInBackground(ProgressTask.ProgressCallback callback) {
        long start = SystemClock.elapsedRealtime();

        String logF = null;
        if (Logger2.isEnabled()) {
            logF = createLogFile();
        }

        FakeProgressTicker ticker = new FakeProgressTicker(
                progressSource.getStartValue(),
                progressSource.getEndValue(),
                callback
        );

        // The ticker starts before the command, so progress shows even while exec is setting up.
        ticker.start();
        runningId = Ffmpeg.exec(ffmpegArgs, logF);
        // Stays -1 when the command never got an id; otherwise it holds what Ffmpeg.waitFor
        // returns.
        int ret = -1;
        if (runningId > 0) {
            ret = Ffmpeg.waitFor(runningId);
        }
        if (logF != null) {
            // The log is read only after waitFor returns, once the command has finished writing
            // it.
            Logger2.dump(FileHelper.readText(logF));
        }
        // Stopping only flips the flag. Tickers already posted see it on their next run and stop
        // rescheduling.
        ticker.stop();

        long duration = SystemClock.elapsedRealtime() - start;
        if (Logger2.isEnabled()) {
            Logger2.debug("duration:%d", duration);
        }
        return new CommandResult(ret, duration, logF);
    }

    /**
     * Supplies the two numbers the first stage uses: progress = elapsed ms * end / start.
     */
    public interface ProgressSource {
        float getStartValue();
        float getEndValue();
    }

    public FfmpegTask(String[] ffmpegArgs, ProgressSource progressSource) {
        this.ffmpegArgs = ffmpegArgs;
        this.progressSource = progressSource;
    }

    protected static class FakeProgressTicker {

        private final float startValue;
        private final float endValue;
        private final ProgressTask.ProgressCallback progressCallback;
        private final AtomicBoolean running = new AtomicBoolean(false);

        private static final Handler mainHandler = new Handler(
                Looper.getMainLooper());

        /**
         * Chains the stages. When the first stage ends, it passes its last value to a second
         * stage, which on reaching its own end runs a final stage that does nothing. Only the
         * first stage is posted; the second runs directly inside the first one's listener, still
         * on the main thread.
         */
        public void start() {
            running.set(true);
            mainHandler.post(new FirstStageTicker(
                    new ProgressListener() {
                        @Override
                        public void onProgress(float progress) {
                            new SecondStageTicker(
                                    new ProgressListener() {
                                        @Override
                                        public void onProgress(float progress) {
                                            new FinalStageTicker(null).run();
                                        }
                                    },
                                    progress).run();
                        }
                    }
            ));
        }

        public void stop() {
            running.set(false);
        }

        public FakeProgressTicker(float startValue, float endValue,
                                  ProgressTask.ProgressCallback callback) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.progressCallback = callback;
        }

        private abstract static class ProgressTickTask implements Runnable {
            private final ProgressListener listener;

            public ProgressTickTask(ProgressListener listener) {
                this.listener = listener;
            }

            protected void reportProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }

        /**
         * Reports progress growing with elapsed time every 33ms, up to 94%.
         */
        private class FirstStageTicker extends ProgressTickTask {
            final long startTime = SystemClock.elapsedRealtime();

            public FirstStageTicker(ProgressListener listener) {
                super(listener);
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }
                float now = (SystemClock.elapsedRealtime() - startTime);
                // Example: a start of 20000 and an end of 1 give 0.5 after 10 s and pass 0.94
                // after 18.8 s. A start value of 0 makes the ratio infinite or NaN, which fails
                // the test below and hands off at once.
                float progress = now * endValue / startValue;
                if (progress <= 0.94f) {
                    progressCallback.onProgress(progress);
                    mainHandler.postDelayed(this, 33);
                } else {
                    // The handoff value is 0.94 even if the computed value overshot. It goes to
                    // the listener, not to progressCallback, and the second stage's first tick
                    // reports just above it.
                    reportProgress(0.94f);
                }
            }
        }

        /**
         * Creeps on from where the first stage stopped, every 33ms, up to 99%.
         */
        private class SecondStageTicker extends ProgressTickTask {

            float progress;

            public SecondStageTicker(ProgressListener listener, float p) {
                super(listener);
                progress = p;
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }

                // Starting from 0.94, a step of 2.75e-5 per 33 ms tick needs about 1818 ticks,
                // roughly 60 s, to pass 0.99.
                progress += 2.7500006e-05f;
                if (progress <= .99f) {
                    progressCallback.onProgress(progress);
                    mainHandler.postDelayed(this, 33);
                } else {
                    // Past 0.99 the value goes only to the listener, which starts the final stage,
                    // so progressCallback never hears a value above 0.99.
                    reportProgress(progress);
                }
            }
        }

        /**
         * Last ticker for ending ticker.
         */
        private static class FinalStageTicker extends ProgressTickTask {
            public FinalStageTicker(ProgressListener listener) {
                super(listener);
            }

            @Override
            public void run() {
                // No more stage.
            }
        }

        /**
         * Passes a stage's last value on to whatever runs next.
         */
        private interface ProgressListener {
            void onProgress(float progress);
        }
    }
}
