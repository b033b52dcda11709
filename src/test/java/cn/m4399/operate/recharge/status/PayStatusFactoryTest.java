/*
 * Checks which status page PayStatusFactory.createStep picks for a pay result code, the sketch
 * flag and the coupon switch. The page helper stores a session with the coupon switch, refreshes
 * the coupons and sets the pay result before each call.
 */
package cn.m4399.operate.recharge.status;

import static org.junit.Assert.assertEquals;

import cn.m4399.operate.PaySession;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayStatusFactoryTest {
    /**
     * The page is named by the simple class name of the created step, so a renamed class changes
     * the expected strings.
     */
    private String page(int code, boolean sketch, boolean coupons) throws Exception {
        SessionStore.save(new JSONObject().put("switch", new JSONObject().put("coupon", coupons)));
        PaySession.getInstance().getCoupons().refresh();
        PaySession.getInstance().setPayResult(code, "");
        return PayStatusFactory.createStep(sketch).getClass().getSimpleName();
    }

    @Test
    public void eachCodeGetsItsPage() throws Exception {
        // The server is started and stopped at once, only for the property and SdkConfig that
        // start sets.
        TestServer.start().stop();
        // Code 41 gives the basic success page even with sketch and coupons on. Code 0 gives the
        // sketch page, or the coupon page when not sketching, and the basic page once coupons are
        // off.
        assertEquals("SuccessBasicStatus", page(41, true, true));
        assertEquals("SuccessSketchStatus", page(0, true, true));
        assertEquals("SuccessCouponStatus", page(0, false, true));
        assertEquals("SuccessBasicStatus", page(0, false, false));
        assertEquals("InquiringStatus", page(2, true, true));
        assertEquals("FaqStatus", page(-1, false, true));
    }
}
