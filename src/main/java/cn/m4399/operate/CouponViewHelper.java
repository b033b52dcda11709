/*
 * Lays out the coupon page's parent row to fit the current screen orientation.
 */
package cn.m4399.operate;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Fits the coupon page to the screen: its parts side by side in landscape, stacked in portrait.
 */
public class CouponViewHelper {
    public void adjust(ViewGroup page) {
        // The page must hold a view with this id, since the result is used without a null check.
        LinearLayout parent = page.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_ll_parent"));
        // Any orientation other than landscape, including undefined, gets the vertical stack.
        boolean landscape = page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        parent.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
