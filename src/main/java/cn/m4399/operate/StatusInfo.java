/*
 * Fragment that builds its page into a FrameLayout and lets PayStatus fill it for the pay
 * session's code. It starts in sketch mode; update switches to full mode and rebuilds the page at
 * once when attached, or at the next onCreateView otherwise, since sketch keeps its value.
 */
package cn.m4399.operate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.NavigationBar;

/**
 * The pay status page: the step for the pay session's code, a success in its streamlined form
 * until {@link #update()}.
 */
public class StatusInfo extends AbsFragment {
    private FrameLayout root;
    private boolean sketch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        show();
        return root;
    }

    /**
     * Shows the step again, in full, for the code the pay session now holds.
     */
    public void update() {
        sketch = false;
        // Skips the rebuild while detached, when root may not exist yet.
        if (isAdded()) {
            show();
        }
    }

    private void show() {
        // Every show drops the old page and inflates a fresh one, so no view state survives an
        // update.
        root.removeAllViews();
        View page = inflatePage(LayoutInflater.from(root.getContext()), root, "m4399_ope_pay_status_fragment", "m4399_ope_pay_status_title");
        root.addView(page);
        // The host must be an AbsActivity, or this cast throws ClassCastException.
        PayStatus.show((AbsActivity) requireActivity(), new NavigationBar(page),
                page.findViewById(ResourceHelper.id("m4399_ope_pay_status_content")), this, sketch);
    }
}
