/*
 * Runs a pay inquiry and, when it answers, reports the pay session's stored result to the callback
 * as a login result, treating codes 0 and 41 as success.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.status.StatusRequests;

/**
 * Answers the payment gate with the billing service's result for the pay session; the service's
 * stand-in answers unpaid.
 */
public class PaymentHandler {
    public void handle(final LoginCallback callback) {
        // The inquiry's own code and message are not used; the result is read from PaySession when
        // the reply arrives, e.g. NONE gives code -1, failure and an empty message.
        new StatusRequests.InquiryQuery().execute((code, message) -> {
            PaySession.PayResult result = PaySession.getInstance().getPayResult();
            callback.onResult(new Results.LoginResult(result.code, result.code == 0 || result.code == 41, result.message, ""));
        });
    }

    /**
     * Ends the pay session, so that the next call starts afresh.
     */
    public void reset() {
        PaySession.getInstance().release();
    }
}
