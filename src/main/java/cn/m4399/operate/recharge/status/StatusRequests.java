/*
 * Sends the pay status pages' requests to a fixed endpoint built from each subclass's path, with
 * the current user's request parameters. On a good reply, the subclass's accept hook stores the
 * data in PaySession before the caller's callback runs, so the callback sees the updated session.
 * InquiryQuery also raises the session's inquiring flag while its request runs.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.ApiRequest;
import cn.m4399.operate.Http;
import cn.m4399.operate.PaySession;
import cn.m4399.operate.provider.ProviderRegistry;

import org.json.JSONObject;

/**
 * The status pages' requests; each answers on the main thread with 0 or the failure's code.
 */
public abstract class StatusRequests implements ApiRequest {
    private final String url;

    StatusRequests(String path) {
        url = "https://m.sdk-api.example/openapiv2/" + path;
    }

    public void execute(final Callback callback) {
        // Parameters come from createParams at send time: udid, SDK version and the current uid.
        Http.HttpClient.newRequest().url(url).params(ProviderRegistry.getInstance().createParams())
                .execute(getClass(), result -> {
                    if (result.isSuccess()) {
                        accept(result.getData());
                    }
                    // Success is reported as 0 and a failure as its code narrowed to int, with the
                    // reply's message either way.
                    callback.onResult(result.isSuccess() ? 0 : (int) result.getCode(), result.getMessage());
                });
    }

    /**
     * Takes in the data of a good reply.
     */
    void accept(JSONObject data) {
    }

    public interface Callback {
        void onResult(int code, String message);
    }

    /**
     * Asks the billing service for the pay result and puts it in the pay session.
     */
    public static class InquiryQuery extends StatusRequests {
        public InquiryQuery() {
            super("pay-inquiry.html");
        }

        @Override
        public void execute(final Callback callback) {
            // The flag is also cleared on failure, and before the caller's callback, so it already
            // reads false there.
            PaySession.getInstance().setInquiring(true);
            super.execute((code, message) -> {
                PaySession.getInstance().setInquiring(false);
                callback.onResult(code, message);
            });
        }

        @Override
        void accept(JSONObject data) {
            // A missing status gives -1, and a missing message gives an empty string.
            PaySession.getInstance().setPayResult(data.optInt("status", -1), data.optString("message"));
        }
    }

    /**
     * Checks that the server can be reached; it sends the status pages' tips.
     */
    public static class ConnectionChecker extends StatusRequests {
        public ConnectionChecker() {
            super("pay-check.html");
        }

        @Override
        void accept(JSONObject data) {
            // A missing tips field sets an empty string.
            PaySession.getInstance().getStatusConfig().setTips(data.optString("tips"));
        }
    }

    /**
     * Asks once more after a success, for the pages to move on whatever the answer.
     */
    public static class SuccessPoller extends StatusRequests {
        /**
         * No accept override, so only the code and message reach the caller.
         */
        public SuccessPoller() {
            super("pay-success.html");
        }
    }
}
