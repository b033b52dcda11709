/*
 * Result type shared across the SDK: LoginResult carries a numeric code, a success flag, a
 * message, a JSON data object and a retry flag. Copies keep the source's fields, and the SUCCESS,
 * FAILURE and CANCELED constants cover plain outcomes.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Results {
    /**
     * The outcome of an operation: a code, whether it succeeded, a message and the data it carries.
     */
    public static class LoginResult {
        /**
         * Shared constants whose data object is one instance for every user, so putting keys into
         * it through getData changes it for all.
         */
        public static final LoginResult SUCCESS = new LoginResult(0, true, "success", "");
        public static final LoginResult FAILURE = new LoginResult(-1, false, "failure", "");
        public static final LoginResult CANCELED = new LoginResult(-2, false, "canceled", "");

        private final long code;
        private final boolean ok;
        private final String message;
        private final JSONObject data;
        /**
         * Set by {@link Http} on a failure that a new attempt may mend.
         */
        boolean retry;

        public LoginResult(LoginResult other) {
            // The copy holds the same data object as the original, so changes through either show
            // in both.
            this(other, other.data);
        }

        public LoginResult(LoginResult other, JSONObject data) {
            this.code = other.code;
            this.ok = other.ok;
            this.message = other.message;
            // The retry flag comes along with the copy, while the constructors below leave it
            // false.
            this.retry = other.retry;
            this.data = data;
        }

        public LoginResult(long code, boolean ok, int messageRes) {
            // Resolves the text through ResourceHelper, so SdkConfig's context must be set first.
            this(code, ok, ResourceHelper.getString(messageRes), "");
        }

        /**
         * A non-empty access code goes into the data under "access_code".
         */
        public LoginResult(long code, boolean ok, String message, String accessCode) {
            this.code = code;
            this.ok = ok;
            this.message = message;
            this.data = new JSONObject();
            if (accessCode != null && !accessCode.isEmpty()) {
                try {
                    data.put("access_code", accessCode);
                } catch (JSONException e) {
                    // put fails only on a null key or a non-finite number, and neither occurs with
                    // this fixed key and a string value.
                    throw new IllegalArgumentException(e);
                }
            }
        }

        public boolean isSuccess() {
            return ok;
        }

        public long getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public JSONObject getData() {
            return data;
        }

        public boolean needRetry() {
            return retry;
        }

        @Override
        public String toString() {
            return "LoginResult{code=" + code + ", ok=" + ok + ", message='" + message + "', data=" + data + '}';
        }
    }
}
