/*
 * Walks a view tree depth first and applies a text appearance style to every text view in it.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class ViewUtils {
    /**
     * Gives every text view under the root the text appearance of the style; 0 changes nothing.
     */
    public static void applyStyle(ViewGroup root, int style) {
        if (style == 0) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Nested groups are walked in full; views that are neither groups nor text views
                // are skipped.
                applyStyle((ViewGroup) child, style);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextAppearance(root.getContext(), style);
            }
        }
    }
}
