/*
 * Sets sticky immersive flags on the activity's decor view. The status and navigation bars are
 * hidden, the layout extends under them, and bars that are swiped in hide again by themselves.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

/**
 * Shows the activity full screen, its system bars hidden until the player swipes them in.
 */
public abstract class ImmersiveHelper {
    public static void apply(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
