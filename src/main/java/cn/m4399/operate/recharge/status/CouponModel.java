package cn.m4399.operate.recharge.status;

/**
 * The coupons of a payment.
 */
public class CouponModel {
    /**
     * One coupon the payment brought.
     */
    public static class Detail {
    }
}
