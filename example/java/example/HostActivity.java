/*
 * Host activity for the example. On creation it sets a config with a game key and landscape
 * orientation on the session manager, then starts the session with a listener that prints its
 * start and login results, and then starts the ad bridge on the same activity. The config is set
 * before start is called.
 */
package example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.m4399.operate.AbstractSdkCallback;
import cn.m4399.operate.LogoutCallback;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.SessionManager;

import com.cocos.game.JsbBridgeCallback;

/**
 * The host's part: fills the config, starts the session and prints what the listener hears, and
 * starts the ad bridge for the game's script.
 */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance().setConfig(new OperateConfig()
                .setGameKey("example-game-key")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // Only onStarted and onLogin are overridden, and each prints its success flag.
        SessionManager.getInstance().start(this, new AbstractSdkCallback() {
            @Override
            public void onStarted(boolean success) {
                System.out.println("listener: onStarted(" + success + ")");
            }

            @Override
            public void onLogin(boolean success, LogoutCallback callback) {
                System.out.println("listener: onLogin(" + success + ")");
            }
        });
        JsbBridgeCallback.getInstance().start(this);
    }
}
