/*
 * Holds small checks made before the SDK shows something: whether an activity can still display,
 * and whether the game box app's package info can be found.
 */
package cn.m4399.operate;

import android.app.Activity;

public abstract class ActivityChecker {
    /**
     * @return whether the activity can still show something: not finishing or destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isGameBoxInstalled() {
        return AppInfo.gameBox() != null;
    }
}
