/*
 * Sends the SDK's HTTP requests with HttpURLConnection and turns replies into results. An
 * HttpClient collects an address, query pairs and form parameters, and resolvedUrl appends the
 * query and lets domain recovery rewrite the address. HttpMethod.open can redirect to the base
 * address from a system property and adds the config's headers. send writes the form, reads the
 * body and reports failures back to recovery. fetch turns the reply into a LoginResult, and
 * execute runs fetch on the SDK's executor and posts the result to the main thread.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the SDK's server. Every address goes through the config's {@link DomainRecovery},
 * and every failure is reported to it.
 * <p>
 * A reply is JSON: {"code": 200, "message": "...", "result": {...}}; code 200 is success and
 * "result" is the data of the result.
 */
public abstract class Http {
    /**
     * System property: a base address (such as http://127.0.0.1:8686) that every request is sent
     * to instead, keeping its path and query and naming the host it was meant for in the
     * X-Forwarded-Host header. Unset, requests go where the code names them.
     */
    public static final String BASE_PROPERTY = "operate.api.base";

    /**
     * Network failures, as {@link DomainRecovery#onNetworkError} counts them (below -12).
     */
    static final int NET_TIMEOUT = -13;
    /**
     * Each network code is negative and so apart from every HTTP status, which lets a Response
     * status alone tell a failed connection from a server reply.
     */
    static final int NET_CONNECT = -14;
    static final int NET_UNKNOWN_HOST = -15;
    static final int NET_IO = -16;
    /**
     * Used for both the connect timeout and the read timeout, each 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * The handler is bound to the main looper when the class loads, so execute's callbacks run on
     * the main thread whichever thread first uses Http.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static DomainRecovery recovery() {
        SdkConfig config = SdkConfig.getInstance();
        // Gives null when no SdkConfig exists yet, and callers then skip recovery.
        return config == null ? null : config.getDomainRecovery();
    }

    /**
     * Anything other than a timeout, a refused connection or an unknown host, such as a reset
     * connection, becomes NET_IO.
     */
    static int networkCode(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return NET_TIMEOUT;
        } else if (e instanceof ConnectException) {
            return NET_CONNECT;
        } else if (e instanceof UnknownHostException) {
            return NET_UNKNOWN_HOST;
        }
        return NET_IO;
    }

    public enum HttpMethod {
        /**
         * Each constant's name is the HTTP verb passed to setRequestMethod.
         */
        GET, POST, HEAD;

        /**
         * Opens a connection to the client's address, with the config's headers.
         */
        public HttpURLConnection open(HttpClient client) throws IOException {
            return open(client.resolvedUrl());
        }

        HttpURLConnection open(String target) throws IOException {
            URL url = new URL(target);
            String base = System.getProperty(BASE_PROPERTY);
            if (base != null && !base.isEmpty()) {
                String file = url.getFile();
                // Trailing slashes are stripped from the base so the path's own leading slash is
                // not doubled. An empty path becomes "/".
                url = new URL(base.replaceAll("/+$", "") + (file.isEmpty() ? "/" : file));
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(name());
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (base != null && !base.isEmpty()) {
                // The host comes from the original target, not the redirected URL, so the
                // receiving server can tell which host was meant.
                conn.setRequestProperty("X-Forwarded-Host", new URL(target).getHost());
            }
            SdkConfig config = SdkConfig.getInstance();
            if (config != null) {
                // Config headers are set last, so a config header with the same name replaces
                // X-Forwarded-Host.
                for (Map.Entry<String, String> header : config.getHeaders()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return conn;
        }
    }

    /**
     * What a server sent: the HTTP status (a network code below -12 when none came) and the body.
     */
    public static class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /**
         * @return the body as JSON; empty when it is not JSON.
         */
        public JSONObject asJson() {
            try {
                // An empty body, as after a network failure, is not JSON and gives an empty
                // object.
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /**
         * A result of this reply: successful when the status is 200 and the reply's code is 200.
         * A network failure or a server error (status 500 and above) may be retried.
         */
        Results.LoginResult toResult() {
            // Any status other than 200 fails, with the status as its code and no data. For
            // example, -13 gives "network error -13" with retry true, 503 gives "HTTP 503" with
            // retry true, and 404 gives retry false.
            if (status != HttpURLConnection.HTTP_OK) {
                Results.LoginResult r = new Results.LoginResult(status, false,
                        status < 0 ? "network error " + status : "HTTP " + status, "");
                r.retry = status < 0 || status >= 500;
                return r;
            }
            JSONObject json = asJson();
            // A reply without a numeric code gets -1 and fails. Success needs the reply's code to
            // be exactly 200.
            int code = json.optInt("code", -1);
            JSONObject data = json.optJSONObject("result");
            Results.LoginResult r = new Results.LoginResult(code, code == 200, json.optString("message"), "");
            // When the reply has no "result" object, the whole reply JSON is passed on as the data
            // instead.
            return new Results.LoginResult(r, data != null ? data : json);
        }
    }

    public static class HttpClient {
        /**
         * params becomes the POST form, and query holds already encoded pairs for the address.
         * Both keep insertion order.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final StringBuilder query = new StringBuilder();
        private String url;
        /**
         * Set by direct() so that resolvedUrl skips domain recovery.
         */
        private boolean direct;

        public static HttpClient newRequest() {
            return new HttpClient();
        }

        public static HttpClient getDefault() {
            // Each call gives a fresh client, just as newRequest does, so no state carries over
            // between requests.
            return new HttpClient();
        }

        public HttpClient url(String url) {
            this.url = url;
            return this;
        }

        public HttpClient params(Map<String, ?> params) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // A null value stays null and is later encoded as an empty string. Any other value
                // goes through String.valueOf, so 5 becomes "5".
                param(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return this;
        }

        public HttpClient param(String key, String value) {
            // A repeated key replaces the earlier value but keeps its first position.
            params.put(key, value);
            return this;
        }

        public HttpClient query(String key, String value) {
            // Pairs are encoded at once and joined with "&". For example, query("a", "x y") then
            // query("b", "1") gives a=x+y&b=1.
            query.append(query.length() == 0 ? "" : "&").append(encode(key)).append('=').append(encode(value));
            return this;
        }

        /**
         * Sends to the address as it is given, past domain recovery.
         */
        HttpClient direct() {
            direct = true;
            return this;
        }

        /**
         * The address with its query, its host as domain recovery chooses.
         */
        String resolvedUrl() {
            String full = url;
            if (query.length() > 0) {
                // An address that already has a query gets "&" instead of "?". For example, /p?x=1
                // plus a=2 gives /p?x=1&a=2.
                full += (url.contains("?") ? "&" : "?") + query;
            }
            DomainRecovery recovery = recovery();
            // Recovery is looked up on each call, so a config set after the client was built still
            // applies.
            return recovery == null || direct ? full : recovery.resolveUrl(full);
        }

        /**
         * Sends the request on this thread: a POST of the parameters as a form, or a GET without
         * parameters.
         */
        public Response send() {
            // The address is resolved once, so the same address is both sent to and reported to
            // recovery.
            String target = resolvedUrl();
            DomainRecovery recovery = recovery();
            Response response;
            try {
                // The method follows from the parameters alone: any parameter makes a POST, and
                // none makes a GET that carries only the query.
                HttpURLConnection conn = (params.isEmpty() ? HttpMethod.GET : HttpMethod.POST).open(target);
                if (!params.isEmpty()) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                // For 400 and above the body comes from the error stream, which can be null.
                // readAll turns a null stream into an empty body.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                response = new Response(status, readAll(in));
                conn.disconnect();
                // Only statuses of 400 and above are reported to recovery. A 3xx reply still fails
                // in toResult but is not counted.
                if (status >= 400 && recovery != null) {
                    recovery.onServerError(target, status);
                }
            } catch (IOException e) {
                Logger2.error(target + ": " + e);
                // A network failure becomes a Response with a negative code and an empty body, so
                // callers never see the exception.
                response = new Response(networkCode(e), "");
                if (recovery != null) {
                    recovery.onNetworkError(target, response.status);
                }
            }
            if (Logger2.isEnabled()) {
                Logger2.debug("%s %s -> %d %s", target, params, response.status, response.body);
            }
            return response;
        }

        /**
         * Sends the request on this thread and gives its result.
         */
        public Results.LoginResult fetch(Class<?> request) {
            Logger2.debug("%s: %s", request.getSimpleName(), url);
            // This blocks the calling thread. Android refuses network calls on the main thread, so
            // callers use execute or a worker thread.
            return send().toResult();
        }

        /**
         * Sends the request on the SDK's executor and hands the result to the callback on the main
         * thread.
         */
        public void execute(final Class<? extends ApiRequest> request, final LoginCallback callback) {
            SdkConfig.executor().submit(new Runnable() {
                @Override
                public void run() {
                    // The network call runs on an executor thread, and only the callback crosses
                    // to the main thread through mainHandler.
                    final Results.LoginResult result = fetch(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback must not be null. It runs once per execute, on the main
                            // thread.
                            callback.onResult(result);
                        }
                    });
                }
            });
        }

        private String form() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, so a space becomes "+" and an "&"
                // inside a value becomes "%26".
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            return sb.toString();
        }

        private static String encode(String s) {
            try {
                // A null value encodes as an empty string, so the pair is sent as "key=" rather
                // than failing.
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 must be supported on every Java platform, so this is not expected to be
                // reached.
                throw new IllegalStateException(e);
            }
        }

        private static String readAll(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads until end of stream. The finally block closes the stream even when a read
                // throws.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
    }
}
