/*
 * Shows the payment FAQ as a static page. open pushes a new instance onto the activity, and
 * onCreateView inflates the FAQ layout under its title through AbsFragment.inflatePage, whose
 * return key goes back.
 */
package cn.m4399.operate.recharge.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * Answers to the common questions about payments.
 */
public class FaqFragment extends AbsFragment {
    public static void open(AbsActivity activity) {
        activity.showFragment(new FaqFragment(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePage(inflater, container, "m4399_ope_pay_faq_fragment", "m4399_ope_pay_faq_title");
    }
}
