/*
 * Final step of the coupon pop-up flow. It only writes an info log line naming the activity's
 * local class name, or null when there is no activity.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The end of the coupon pop-up flow, which every outcome reaches.
 */
public abstract class CouponFinisher {
    /**
     * Logs that the flow is over on the activity, which is null once the activity is gone.
     */
    public static void finish(Activity activity) {
        Logger2.info("coupon flow finished on " + (activity == null ? null : activity.getLocalClassName()));
    }
}
