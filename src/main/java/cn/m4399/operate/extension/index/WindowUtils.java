/*
 * Reads a window's on-screen geometry from its decor view, chosen by a string name. Before the
 * decor view is laid out, its sizes and position read as 0.
 */
package cn.m4399.operate.extension.index;

import android.view.View;
import android.view.Window;

/**
 * Sizes of a window on the screen.
 */
public abstract class WindowUtils {
    /**
     * @return in pixels: the window's "width" or "height", the screen's part to its "left", or the
     * "viceWidth" of the part to its right; 0 for other names.
     */
    public static int getSize(Window window, String name) {
        View decor = window.getDecorView();
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        switch (name) {
            case "width":
                return decor.getWidth();
            case "height":
                return decor.getHeight();
            case "left":
                return location[0];
            case "viceWidth":
                // Screen width minus left offset minus window width: e.g. 1080 - 100 - 800 gives
                // 180 px to the right of the window.
                return decor.getResources().getDisplayMetrics().widthPixels - location[0] - decor.getWidth();
            default:
                return 0;
        }
    }
}
