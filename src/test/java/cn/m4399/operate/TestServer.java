/*
 * Starts a local ApiServer, points the SDK at it through the Http.BASE_PROPERTY system property,
 * and applies an SdkConfig with domain recovery over GROUPS and CHECKS. Tests call start before
 * anything that talks to the server. The await and until helpers pump the main looper, because the
 * SDK's answers are queued on it.
 */
package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * Test helper: the stand-in server with the SDK's requests pointed at it, and the config applied.
 */
public class TestServer {
    public static final String[][] GROUPS = {{"m.sdk-api.example", "ext-sdk.sdk-api2.example"}};
    public static final String[] CHECKS = {"https://m.sdk-api.example/resource/openapiv2/check.html"};

    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer();
        // Port 0 lets the OS choose a free port, and start returns the base address with that port
        // in it, so the address can differ from run to run.
        System.setProperty(Http.BASE_PROPERTY, server.start(0));
        // The recovery listener (prev, current) does nothing, so these tests never react to a
        // switch of domain.
        SdkConfig.apply(new SdkConfig.Builder(RuntimeEnvironment.getApplication())
                .domainRecovery(GROUPS, CHECKS, (prev, current) -> { }));
        return server;
    }

    /**
     * Runs the main looper until the callback has a result, or fails after ten seconds.
     */
    public static Results.LoginResult await(AtomicReference<Results.LoginResult> ref) throws InterruptedException {
        until(() -> ref.get() != null);
        return ref.get();
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of idle plus a 10 ms sleep give the ten-second bound (at least 10 s of
        // sleeping). The sleep leaves time for the server thread to reply between idles.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition that turns true in the
        // last round still passes instead of timing out.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
