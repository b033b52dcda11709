/*
 * Holds one process-wide payment state that the recharge pages read and the pay inquiry writes:
 * the latest billing result, the inquiry flag, and helpers for the screen, coupon switches and
 * error tips. The result starts as PayResult.NONE and release() puts it back, so a reader that
 * runs before any answer sees code -1 and an empty message. Coupon switches and the contact value
 * come from the session configuration kept by SessionStore.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The payment the recharge screen shows: the billing service's result for it and what its pages read.
 */
public class PaySession {
    /**
     * Built once when the class loads; every caller of getInstance shares these fields.
     */
    private static final PaySession instance = new PaySession();
    private final Screen screen = new Screen();
    private final Coupons coupons = new Coupons();
    private final StatusConfig statusConfig = new StatusConfig();
    /**
     * NONE until setPayResult runs, and NONE again after release.
     */
    private PayResult payResult = PayResult.NONE;
    private boolean succeeded;
    private boolean inquiring;

    public static PaySession getInstance() {
        return instance;
    }

    public Screen getScreen() {
        return screen;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    /**
     * Takes the billing service's answer. Only that service (here the stand-in server's pay inquiry,
     * which answers unpaid) and tests call it; nothing in the SDK makes up a paid code.
     */
    public void setPayResult(int code, String message) {
        // Each call builds a new PayResult, so a result a caller already holds keeps its old code
        // and message.
        payResult = new PayResult(code, message);
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public Coupons getCoupons() {
        return coupons;
    }

    public StatusConfig getStatusConfig() {
        return statusConfig;
    }

    /**
     * @return whether a pay inquiry is on its way.
     */
    public boolean isInquiring() {
        return inquiring;
    }

    public void setInquiring(boolean inquiring) {
        this.inquiring = inquiring;
    }

    /**
     * @return the customer service QQ of the game's configuration, or "" without one.
     */
    public String getContactQq() {
        JSONObject session = SessionStore.load();
        JSONObject conf = session == null ? null : session.optJSONObject("conf");
        // optString with no fallback answers "" for a missing key, so a missing session, a missing
        // conf and a missing contact_qq all give "".
        return conf == null ? "" : conf.optString("contact_qq");
    }

    /**
     * Ends the payment: no result and no success.
     */
    public void release() {
        // Only the result and the success flag are reset; the inquiring flag, coupon switches and
        // tips stay as they were.
        payResult = PayResult.NONE;
        succeeded = false;
    }

    public static class PayResult {
        /**
         * Code -1 with an empty message marks that no answer has been set yet.
         */
        static final PayResult NONE = new PayResult(-1, "");
        public final int code;
        public final String message;

        PayResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static class Screen {
        private int orientation;

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * Whether the game's switches, sent at the session start, turn coupons on.
     */
    public static class Coupons {
        /**
         * Loaded on first use and kept; a session saved later is seen only after refresh() runs.
         */
        private JSONObject switches;

        public boolean isEnabled() {
            if (switches == null) {
                // refresh always leaves a non-null object, so optBoolean below never runs on null.
                refresh();
            }
            // A missing "coupon" key reads as false.
            return switches.optBoolean("coupon");
        }

        public void refresh() {
            JSONObject session = SessionStore.load();
            // With no saved session or no "switch" object, an empty object is used, so coupons
            // read as off.
            switches = session == null || session.optJSONObject("switch") == null ? new JSONObject() : session.optJSONObject("switch");
        }
    }

    /**
     * The server's words for a payment that went wrong.
     */
    public static class StatusConfig {
        /**
         * Starts as "", so getTips returns "" until setTips is called.
         */
        private String tips = "";

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
