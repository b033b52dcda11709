/*
 * Callback through which the coupon page passes a result code and a message.
 */
package cn.m4399.operate;

/**
 * Hears what the coupon page asks of the host: a code and a message to show.
 */
public interface CouponListener {
    void onResult(int code, String message);
}
