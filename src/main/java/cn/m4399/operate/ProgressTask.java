/*
 * Runs doInBackground on SdkConfig's shared thread pool and posts the CommandResult to
 * resultCallback through a main-looper Handler; the progress callback is handed straight to
 * doInBackground.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

/**
 * A job that runs on the SDK's executor, reports progress and hands its result back on the main
 * thread.
 */
public abstract class ProgressTask {
    /**
     * Bound to the main looper when the class loads, so every task posts its result to the main
     * thread whichever thread called execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract CommandResult doInBackground(ProgressCallback callback);

    /**
     * Runs doInBackground off the main thread; the result goes to resultCallback on the main thread.
     */
    public void execute(ProgressCallback progressCallback, ResultCallback resultCallback) {
        SdkConfig.executor().submit(() -> {
            // An exception thrown here ends in the Future that submit returns, which is dropped,
            // so resultCallback is then not called.
            CommandResult result = doInBackground(progressCallback);
            mainHandler.post(() -> resultCallback.onResult(result));
        });
    }

    public interface ProgressCallback {
        /** Called on the main thread, progress from 0 to 1. */
        void onProgress(float progress);
    }

    public interface ResultCallback {
        void onResult(CommandResult result);
    }
}
