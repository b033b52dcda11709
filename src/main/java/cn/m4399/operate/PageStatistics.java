/*
 * Sends one page_view event whose page field is the simple class name of the shown activity, so
 * two activities with the same simple name report alike.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * Tells the statistics server that a page was shown.
 */
public class PageStatistics {
    public void report(Activity activity) {
        new EventReport().action("page_view").put("page", activity.getClass().getSimpleName()).send();
    }
}
