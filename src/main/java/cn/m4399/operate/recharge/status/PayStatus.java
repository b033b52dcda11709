/*
 * Base of the pay result pages. show asks PayStatusFactory for the step matching sketch, lets it
 * put its tools in the navigation bar, inflates its layout into the content and then renders it.
 * Rendering stores the status info, the activity and the page. Actions bound later, such as the
 * retry button, read those stored fields, so render must run before setupActions.
 */
package cn.m4399.operate.recharge.status;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.PaySession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.StatusInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.NavigationBar;

/**
 * One pay status page: its layout, its tools in the navigation bar and the views it binds.
 */
public abstract class PayStatus {
    /**
     * The layout resource that show inflates; it must already be set when createStep returns.
     */
    int layout;
    private final Config config = new Config();
    private AbsActivity activity;
    private View container;
    private StatusInfo info;

    /**
     * Shows the page for the pay session's code: its tools in the bar, its layout in the content.
     */
    public static void show(AbsActivity activity, NavigationBar bar, ViewGroup content, StatusInfo info, boolean sketch) {
        PayStatus status = PayStatusFactory.createStep(sketch);
        status.bindNavigation(activity, bar);
        // Inflated without attaching and then added explicitly, so the content's layout params
        // apply and the page is added only once.
        View page = LayoutInflater.from(activity).inflate(status.layout, content, false);
        content.addView(page);
        status.render(activity, page, info);
    }

    abstract void bindNavigation(AbsActivity activity, NavigationBar navigationBar);

    void render(AbsActivity activity, View container, StatusInfo info) {
        this.info = info;
        // info is stored before bindView runs, so actions set up from there already have it.
        bindView(activity, container);
    }

    /**
     * Keeps the activity and the page for the page's actions.
     */
    void bindView(AbsActivity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Shows the pay result's message, when it has one, in place of the page's own words.
     */
    void bindResult(View container) {
        String message = PaySession.getInstance().getPayResult().message;
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) container.findViewById(ResourceHelper.id("m4399_ope_pay_status_result"))).setText(message);
        }
    }

    /**
     * The retry button asks for the pay result again.
     */
    void setupActions() {
        // The click reads the activity and info fields when it happens, not when it is bound.
        container.findViewById(ResourceHelper.id("m4399_ope_pay_status_retry"))
                .setOnClickListener(v -> queryPayResult(activity, info));
    }

    /**
     * Shows the page again; the inquiring page asks the server first.
     */
    void queryPayResult(Activity activity, StatusInfo info) {
        info.update();
    }

    Config getConfig() {
        return config;
    }

    static class Config {
        /**
         * Read from the string resource once, when the page object is created.
         */
        CharSequence tips = ResourceHelper.getString("m4399_ope_pay_status_tips");
    }
}
