/*
 * Hosts the recharge screen, applies the session's orientation and releases the pay session once
 * when the activity is destroyed.
 */
package cn.m4399.operate.recharge;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.m4399.operate.PaySession;
import cn.m4399.operate.SessionManager;
import cn.m4399.operate.support.app.AbsActivity;

public class RechargeActivity extends AbsActivity {
    private boolean released;

    private void releaseSession() {
        // The flag limits release to one call per activity instance.
        if (!released) {
            PaySession.getInstance().release();
            released = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate runs; this step is skipped when no
        // config has been loaded.
        if (SessionManager.getInstance().getConfig() != null) {
            setRequestedOrientation(SessionManager.getInstance().getConfig().getOrientation());
        }
        super.onCreate(savedInstanceState);

        PaySession.getInstance().getScreen().setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseSession();
    }
}
