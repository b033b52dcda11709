/*
 * Tracks payment orders in an OrderStore and re-reports abnormal ones. checkAbnormalOrders finds
 * them under a shared lock and uploads each one on the SDK executor, started from a helper thread.
 * That thread waits for all uploads and then reports the count to a SyncCallback on the main
 * thread. Each successful upload updates its stored status through updateStatus.
 */
package cn.m4399.operate.recharge.order.history;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.Http.HttpClient;
import cn.m4399.operate.Logger2;
import cn.m4399.operate.ResultChecker;
import cn.m4399.operate.SdkConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class OrderHistoryManager {
    /**
     * Static, so every instance shares one lock around store access.
     */
    private static final Object LOCK = new Object();
    private final OrderStore store = new OrderStore();
    /**
     * The last caller of checkAbnormalOrders wins; the handler reads this field only when its
     * message arrives.
     */
    private SyncCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        callback.onSynced(msg.arg1);
        return true;
    });

    public void updateStatus(String orderNo, int oldStatus, int newStatus) {
        synchronized (LOCK) {
            store.update(orderNo, oldStatus, newStatus);
        }
    }

    HistoryOrder[] getOrders() {
        synchronized (LOCK) {
            return store.all();
        }
    }

    void checkAbnormalOrders(SyncCallback callback) {
        this.callback = callback;

        synchronized (LOCK) {
            final HistoryOrder[] badOrders = store.findAbnormal(2);
            if (badOrders == null || badOrders.length == 0) {
                // With nothing to upload, the callback still fires on the main thread with a count
                // of 0.
                handler.obtainMessage(1, 0, 0).sendToTarget();
                return;
            }

            final int count = badOrders.length;

            Logger2.debug("Found abnormal order: %d", badOrders.length);
            // The wait happens on a separate thread, so the caller returns at once. The lock is
            // released as soon as the thread has started, which lets upload tasks call
            // updateStatus.
            new Thread() {
                @Override
                public void run() {
                    CountDownLatch latch = new CountDownLatch(count);
                    Executor executor = SdkConfig.executor();

                    for (HistoryOrder order : badOrders) {
                        executor.execute(new OrderUploadTask(order, latch));
                    }

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Reports the number of orders attempted, not the number that succeeded,
                        // and fires even if the wait was interrupted.
                        handler.obtainMessage(1, count, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    public interface SyncCallback {
        void onSynced(int count);
    }

    private class OrderUploadTask implements Runnable {
        private final CountDownLatch latch;
        private HistoryOrder order;

        OrderUploadTask(HistoryOrder order, CountDownLatch latch) {
            this.order = order;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                JSONObject reply = HttpClient.newRequest().url(ApiUrls.ORDER_UPLOAD)
                        .query("ac", "display")
                        .query("porder", order.orderNo)
                        .send()
                        .asJson();

                // The reply passes only when stat is "success" and upstat is 1.
                ResultChecker checker = new ResultChecker().expect("success", "stat")
                        .expect(1, "upstat");
                if (checker.check(reply)) {
                    order.orderStatus = 0;
                    // Passes 0 and 9 to the store as the old and new status, under the shared
                    // lock.
                    updateStatus(order.orderNo, 0, 9);
                }
            } finally {
                // Counted down in finally, so a request that throws still lets the latch reach
                // zero.
                latch.countDown();
            }
        }
    }
}
