/*
 * Robolectric tests drive the SDK's HTTP client and two config loaders against a local server that
 * is started before each test and stopped after it. They check three things. Three failing
 * requests move a domain to its backup host, and a scheduled restore moves it back. The enter
 * config is fetched once and then served from cache. The screencap loader passes its data on but
 * turns a server error into the plain failure result with empty data.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseJobsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Clearing the loader's static cache stops config fetched in one test from answering the
        // next test without a request.
        EnterConfigLoader.cache = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void threeServerErrorsSwitchTheHostAndAGoodCheckRestoresIt() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(404, Http.HttpClient.newRequest().url("https://m.sdk-api.example/openapiv2/none.html").send().status);
        }
        // After three 404s this fourth request is the first one sent through the switched domain,
        // hence index 3 in the recorded requests.
        Http.HttpClient.newRequest().url("https://m.sdk-api.example/openapiv2/label-index.html").send();
        assertEquals("ext-sdk.sdk-api2.example", server.requests().get(3).host);

        DomainRecovery.DomainCycle cycle = SdkConfig.getInstance().getDomainRecovery().domains[0];
        // A zero delay schedules the restore at once. The loop then idles the main looper and
        // sleeps, up to 500 times or about five seconds, until the cycle is back on index 0.
        cycle.scheduleRestore(0);
        for (int i = 0; i < 500 && cycle.usingIndex != 0; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, cycle.usingIndex);
        assertEquals("m.sdk-api.example", server.requests().get(4).host);
        // A completed restore must leave no entry in the recovery record's properties.
        assertTrue(SdkConfig.getInstance().getDomainRecovery().recoveryRecord.properties.isEmpty());
    }

    @Test
    public void enterConfigIsWhatTheServerSentAndIsThenCached() throws Exception {
        AtomicReference<Results.LoginResult> first = new AtomicReference<>();
        EnterConfigLoader.loadEnterConfig(first::set);
        assertEquals("sdk_enter_default", TestServer.await(first).getData().getString("key"));

        AtomicReference<Results.LoginResult> second = new AtomicReference<>();
        EnterConfigLoader.loadEnterConfig(second::set);
        assertSame(first.get().getData(), second.get().getData());
        // Only one request reached the server, so the second load came from the cache and returned
        // the very same data object.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void screencapConfigIsHandedOnAndAFailureIsABareFailure() throws Exception {
        AtomicReference<Results.LoginResult> good = new AtomicReference<>();
        ScreencapConfigLoader.loadScreencapConfig(good::set);
        assertEquals("sdk_msg_screencap", TestServer.await(good).getData().getString("key"));

        server.route("label-index.html", params -> ApiServer.Reply.refused(500, "down"));
        AtomicReference<Results.LoginResult> bad = new AtomicReference<>();
        ScreencapConfigLoader.loadScreencapConfig(bad::set);
        assertEquals(Results.LoginResult.FAILURE.getCode(), TestServer.await(bad).getCode());
        assertEquals(0, bad.get().getData().length());
    }
}
