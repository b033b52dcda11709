package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's API server: a small HTTP server on this machine that answers each path
 * the SDK calls from the request it gets, in the reply format Http parses
 * ({"code": 200, "message": ..., "result": {...}}). Point the SDK at it with the system property
 * operate.api.base (Http.BASE_PROPERTY). Run alone: {@code java standin.ApiServer [port]}.
 */
public class ApiServer {
    /**
     * Answers the parameters of a request (query and form) with a reply.
     */
    public interface Route {
        Reply answer(Map<String, String> params) throws JSONException;
    }

    /**
     * One request as the server saw it: the host the SDK meant, the path and the parameters.
     */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }
    }

    public static class Reply {
        final int status;
        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /**
         * A good reply with the given result.
         */
        public static Reply ok(JSONObject result) throws JSONException {
            JSONObject json = new JSONObject().put("code", 200).put("message", "ok");
            if (result != null) {
                json.put("result", result);
            }
            return new Reply(200, json.toString());
        }

        /**
         * A reply that the server refuses, with its own code and message.
         */
        public static Reply refused(int code, String message) throws JSONException {
            return new Reply(200, new JSONObject().put("code", code).put("message", message).toString());
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public ApiServer() {
        // The label index answers the key it is asked for with the parameters it was sent.
        route("label-index.html", params -> Reply.ok(new JSONObject(params)));
        // The restore check of domain recovery: the server is up.
        route("check.html", params -> Reply.ok(null));
        // The start of a session: the game key it was sent, and no app registered to it, as the
        // stand-in knows no registrations (so the SDK's start check refuses).
        route("conf-init.html", params -> Reply.ok(new JSONObject().put("game",
                new JSONObject().put("game_key", new JSONObject(params.get("data")).optString("game_key")))));
        route("func-switch.html", params -> Reply.ok(new JSONObject()));
        route("conf.html", params -> Reply.ok(new JSONObject()));
        route("event.html", params -> Reply.ok(null));
        route("oauth-out.html", params -> Reply.ok(null));
        // A new coupon of the game for the user who asks; its connects expire a day after the request.
        route("gbcoupon-getNew.html", params -> Reply.ok(new JSONObject()
                .put("title", "New coupon of " + params.get("game_key")).put("amount", params.get("type"))
                .put("condition", "for " + params.get("uid")).put("source", params.get("game_key"))
                .put("connects", new JSONObject().put("uid", params.get("uid")).put("cmd",
                        new JSONObject().put("expire", String.valueOf(System.currentTimeMillis() / 1000 + 86400))))
                .put("box_url", "https://m.sdk-api.example/coupon-box.html?uid=" + params.get("uid"))));
        // Billing: the stand-in knows no payment, so an inquiry is always still processing (2).
        route("pay-inquiry.html", params -> Reply.ok(new JSONObject().put("status", 2)
                .put("message", "No payment from device " + params.get("udid") + " is confirmed yet")));
        route("pay-check.html", params -> Reply.ok(new JSONObject().put("tips", "Quote device <b>" + params.get("udid") + "</b> to customer service")));
        route("pay-success.html", params -> Reply.ok(null));
        // An order upload is confirmed when it names an order; the reply is bare, not wrapped.
        route("order-upload.html", params -> new Reply(200, new JSONObject().put("porder", params.get("porder"))
                .put("stat", params.get("porder").isEmpty() ? "fail" : "success").put("upstat", 1).toString()));
    }

    /**
     * Sets the answer of the paths that end with the given name.
     */
    public ApiServer route(String name, Route route) {
        routes.put(name, route);
        return this;
    }

    /**
     * Starts on the port (0 for any free one) of the loopback address.
     *
     * @return the base address to put in operate.api.base
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        return Collections.unmodifiableList(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        requests.add(new Request(host, path, params));

        Route route = routes.get(path.substring(path.lastIndexOf('/') + 1));
        Reply reply;
        try {
            reply = route == null ? new Reply(404, "{\"code\":404,\"message\":\"no such path\"}") : route.answer(params);
        } catch (Exception e) {
            reply = new Reply(500, "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        String base = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("stand-in API server at " + base);
    }
}
