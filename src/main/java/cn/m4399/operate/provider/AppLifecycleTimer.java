/*
 * Drives periodic foreground and background ticks for the app. start schedules a task every period
 * seconds on one background thread, and each run posts the current foreground flag to a
 * main-looper Handler. StateHandlerCallback compares that flag with the stored active flag: on a
 * change it advances activeOffset by half a period and tells state listeners, and while staying
 * active it advances by a full period. Every tick listener then receives the flag, the offset,
 * elapsed seconds and the period on the main thread; only the launch notification in start runs on
 * the caller's thread.
 */
package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.m4399.operate.AppInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * App 生命周期中的计时器定义，强关联 AppInfo。
 */
public class AppLifecycleTimer {
    public enum AppState {
        APP_DID_FINISH_LAUNCHING, APP_WILL_RESIGN_ACTIVE, APP_DID_BECOME_ACTIVE
    }

    /**
     * Copy-on-write lists let a listener add or remove itself inside a callback, because each
     * notify loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<TickListener> tickListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final long period;
    /**
     * Baseline for the elapsed-seconds value given to tick listeners; it is taken at construction,
     * not at start.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final Handler handler = new Handler(Looper.getMainLooper(), new StateHandlerCallback());
    private ScheduledFuture<?> tickFuture;
    private ScheduledExecutorService service;
    /**
     * Accumulated foreground credit in the units of period; it only grows, and only inside
     * handleMessage.
     */
    private long activeOffset;
    private boolean active;
    private boolean started;

    private void notifyStateChanged(AppState state) {
        Iterator<StateListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            StateListener listener = iterator.next();
            listener.onStateChanged(state);
        }
    }

    private void notifyTick(boolean foreground) {
        // Whole seconds since construction, truncated; although the listener parameter is named
        // loopCount, it receives this elapsed time, not a number of ticks.
        long t = (SystemClock.elapsedRealtime() - startTime) / 1000;
        Iterator<TickListener> iterator = tickListeners.iterator();
        while (iterator.hasNext()) {
            TickListener listener = iterator.next();
            listener.onTick(foreground, activeOffset, t, period);
        }
    }

    /**
     * Cancels with interruption and shuts the pool down; before start, tickFuture is null and
     * nothing happens. started stays true, so a later start call returns at once.
     */
    public void stop() {
        if (tickFuture != null) {
            tickFuture.cancel(true);
            service.shutdown();
        }
    }

    public void start(long delay) {
        if (started) {
            return;
        }
        // Listeners hear the launch state before the first tick is scheduled.
        notifyStateChanged(AppState.APP_DID_FINISH_LAUNCHING);
        active = true;
        service = Executors.newScheduledThreadPool(1);
        // The period is read in seconds; with delay 0, as in startNow, the first tick is posted
        // immediately.
        tickFuture = service.scheduleAtFixedRate(new TickTask(), delay, this.period,
                TimeUnit.SECONDS);
        started = true;
    }

    public void addTickListener(TickListener listener) {
        tickListeners.add(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeTickListener(TickListener l) {
        tickListeners.remove(l);
    }

    public boolean isActive() {
        return active;
    }

    public void startNow() {
        start(0);
    }

    public AppLifecycleTimer(long period) {
        this.period = period;
    }

    public interface StateListener {
        void onStateChanged(AppState state);
    }

    /**
     * Base for tick listeners that compare against a fixed threshold; subclasses supply onTick.
     */
    public static abstract class AbsoluteConditionTask implements TickListener {
        protected final long threshold;

        @Override
        public String toString() {
            return String.format(Locale.CHINA, "AbsoluteConditionTask %d: [threshold: %d]",
                    hashCode(), threshold);
        }

        public AbsoluteConditionTask(long threshold) {
            this.threshold = threshold;
        }
    }

    public interface TickListener {
        void onTick(boolean foreground, long activeOffset, long loopCount, long period);
    }

    private class StateHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean nowActive = (Boolean) msg.obj;
            if (nowActive != active) {
                // Example with period 60: two active ticks raise the offset to 60 and 120. A tick
                // that finds the app backgrounded adds 30, giving 150. Background ticks add
                // nothing, and returning to the foreground adds another 30, giving 180.
                activeOffset += period / 2;
                // Listeners run before active is updated, so isActive() inside onStateChanged
                // still reports the previous state.
                notifyStateChanged(
                        nowActive ? AppState.APP_DID_BECOME_ACTIVE : AppState.APP_WILL_RESIGN_ACTIVE);
                active = nowActive;
            } else if (nowActive) {
                activeOffset += period;
            }
            notifyTick(nowActive);
            // Returning false lets the Handler fall through to its own handleMessage, which the
            // plain Handler leaves empty.
            return false;
        }
    }

    private class TickTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread; the boxed foreground flag is handed to the main
            // thread, where handleMessage unboxes it.
            handler.obtainMessage(255, AppInfo.isForeground()).sendToTarget();
        }
    }
}
