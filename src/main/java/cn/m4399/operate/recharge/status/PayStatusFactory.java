/*
 * Turns the pay result code held in the shared PaySession into a status page object, and defines
 * those pages. createStep reads the code, marks the session succeeded for codes 41 and 0, and
 * picks a success, inquiring or FAQ page. Each page sets its layout id in its constructor and
 * fills the inflated view in render, mostly after the base PayStatus render runs. Abnormal pages
 * share one layout with tips and contact binding. Success pages report page statistics and may
 * start background requests whose callbacks hide progress views or call StatusInfo.update().
 */
package cn.m4399.operate.recharge.status;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.CouponViewHelper;
import cn.m4399.operate.ImageStyler;
import cn.m4399.operate.PageStatistics;
import cn.m4399.operate.PaySession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.StatusInfo;
import cn.m4399.operate.TextFormatter;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.LoadingDialog;
import cn.m4399.operate.support.app.NavigationBar;

import java.lang.ref.WeakReference;

/**
 * Picks the status page that matches the current pay result.
 */
abstract class PayStatusFactory {
    /**
     * Captured once when the class loads and read by createStep and by every nested page, so all
     * of them see the same pay result, coupons, contact and status config.
     */
    private static final PaySession session = PaySession.getInstance();

    /**
     * Set by bindCoupon to the activity that renders the coupon page; the weak reference keeps
     * this static field from holding a finished activity in memory.
     */
    private static WeakReference<AbsActivity> activityRef;

    /**
     * Creates the status page for the current pay result code.
     *
     * @param sketch Whether a successful payment should get the streamlined page.
     * @return An instance of `PayStatus`.
     */
    static PayStatus createStep(boolean sketch) {
        PayStatus status;
        int code = session.getPayResult().code;
        // Code 41 counts as a success but always gets the basic page, whatever sketch is and
        // whether coupons are enabled.
        if (41 == code) {
            session.setSucceeded(true);
            status = new SuccessBasicStatus();
        } else if (0 == code) {
            session.setSucceeded(true);

            // Order matters: sketch is checked before coupons, so a sketch request never gets the
            // coupon page. For example, code 0 with sketch false and coupons enabled gives
            // SuccessCouponStatus, while the same call with sketch true gives SuccessSketchStatus.
            if (sketch) {
                status = new SuccessSketchStatus();
            } else if (session.getCoupons().isEnabled()) {
                status = new SuccessCouponStatus();
            } else {
                status = new SuccessBasicStatus();
            }
        } else if (2 == code) {
            status = new InquiringStatus();
        } else {
            // Any other code, including negative or unknown values, ends up on the FAQ page.
            status = new FaqStatus();
        }
        return status;
    }

    /**
     * Base for the non-success pages. Both subclasses share the abnormal layout and this binding
     * sequence, and differ only in their navigation tool and follow-up request.
     */
    private static abstract class AbnormalStatus extends PayStatus {
        public AbnormalStatus() {
            // Subclasses do not reassign the layout, so the inquiring and FAQ pages both inflate
            // this layout id.
            layout = ResourceHelper.layout("m4399_ope_pay_status_abnormal_fragment");
        }

        @Override
        void render(AbsActivity activity, View container, StatusInfo info) {
            super.render(activity, container, info);
            bindResult(container);
            bindRetry(container);
            bindTips(container);
            bindContactQq(activity, container);
        }

        private void bindRetry(View baseView) {
            setupActions();
        }

        private void bindContactQq(AbsActivity activity, View baseView) {
            TextView contact = baseView.findViewById(ResourceHelper.id("m4399_ope_pay_status_contact_qq"));
            String qq = session.getContactQq();
            // TextUtils.isEmpty is true for both null and "", so a contact that is missing or
            // blank hides the view.
            if (TextUtils.isEmpty(qq)) {
                contact.setVisibility(View.GONE);
            } else {
                contact.setText(qq);
            }
        }

        /**
         * Chooses the tip text by priority. Status-config tips, passed through TextFormatter, come
         * first, then the page config's tips. If both are empty, the whole tips container is
         * hidden. On the FAQ page this runs twice on the same view: once from render and once
         * after the connection check.
         */
        protected void bindTips(final View baseView) {
            CharSequence tips = getConfig().tips;
            String statusTips = session.getStatusConfig().getTips();
            if (!TextUtils.isEmpty(statusTips)) {
                ((TextView) baseView.findViewById(ResourceHelper.id("m4399_ope_pay_status_tips"))).setText(TextFormatter.format(statusTips));
            } else if (!TextUtils.isEmpty(tips)) {
                ((TextView) baseView.findViewById(ResourceHelper.id("m4399_ope_pay_status_tips"))).setText(tips);
            } else {
                baseView.findViewById(ResourceHelper.id("m4399_ope_pay_status_tips_container")).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page for code 2, the in-process result. It adds a history entry to the navigation bar, and
     * queryPayResult runs the inquiry request again.
     */
    static class InquiringStatus extends AbnormalStatus {
        private boolean inquiring;

        @Override
        void bindNavigation(final AbsActivity activity, NavigationBar navigationBar) {
            // The history fragment is shown with a back-stack entry, so pressing back returns to
            // this status page.
            navigationBar.addToolButton(ResourceHelper.layout("m4399_ope_pay_hitory_entry"),
                    v -> activity.showFragment(new HistoryFragment(), true));
        }

        void queryPayResult(Activity activity, final StatusInfo info) {
            // The instance flag blocks repeat calls on this page while a request is pending. The
            // session's flag blocks a new inquiry whenever the shared session reports one is
            // already in progress.
            if (inquiring || session.isInquiring()) {
                return;
            }
            // Cleared only in the request callback, so any call made before the callback runs
            // returns at once.
            inquiring = true;

            final LoadingDialog dialog = LoadingDialog.show(activity, ResourceHelper.string("m4399_ope_pay_inquiring"));
            new StatusRequests.InquiryQuery().execute((code, message) -> {
                // The flag and the dialog are reset for any returned code or message, before the
                // result is checked.
                inquiring = false;
                dialog.dismiss();

                // Code 2 means the payment is still being processed.
                if (2 != session.getPayResult().code) {
                    // Only a result other than 2 calls info.update(); a result that is still
                    // pending leaves the current page as it is.
                    info.update();
                }
            });
        }
    }

    /**
     * Fallback page for every result code other than 41, 0 and 2.
     */
    private static class FaqStatus extends AbnormalStatus {
        @Override
        void render(AbsActivity activity, final View container, StatusInfo info) {
            super.render(activity, container, info);
            // When the connection check returns code 0, tips are bound again and pick up whatever
            // the status config holds by then. Any other code keeps the tips from the first
            // render.
            new StatusRequests.ConnectionChecker().execute((code, message) -> {
                if (code == 0) {
                    bindTips(container);
                }
            });
        }

        @Override
        void bindNavigation(final AbsActivity activity, NavigationBar navigationBar) {
            navigationBar.addToolButton(ResourceHelper.layout("m4399_ope_pay_faq_entry_long"), v -> FaqFragment.open(activity));
        }
    }

    /**
     * Success page for code 41, and for code 0 when neither sketch nor coupons apply. It is also
     * the parent of the coupon page, which inherits this render.
     */
    private static class SuccessBasicStatus extends PayStatus {
        public SuccessBasicStatus() {
            layout = ResourceHelper.layout("m4399_ope_pay_status_success_fragment_basic");
        }

        @Override
        void render(AbsActivity activity, View container, StatusInfo info) {
            super.render(activity, container, info);
            // Statistics are reported on each render call, so rendering the same page twice
            // reports twice.
            new PageStatistics().report(activity);

            bindResult(container);
        }

        /**
         * Success pages add no navigation tool buttons.
         */
        @Override
        void bindNavigation(AbsActivity activity, NavigationBar navigationBar) {
        }
    }

    private static class SuccessCouponStatus extends SuccessBasicStatus {

        public SuccessCouponStatus() {
            // Runs after the parent constructor, so the complex layout id replaces the basic one
            // set there.
            layout = ResourceHelper.layout("m4399_ope_pay_status_success_fragment_complex");
        }

        @Override
        void render(AbsActivity activity, View contentView, StatusInfo info) {
            // The coupon views are bound first, then CouponViewHelper adjusts the layout, and the
            // footer comes last.
            super.render(activity, contentView, info);
            bindCoupon(activity, contentView);
            adjustLayout(contentView);
            bindCouponFooter(activity, contentView);
        }

        private void bindCoupon(final AbsActivity activity, final View contentView) {
            // One render calls refresh twice: here and again in bindCouponFooter.
            session.getCoupons().refresh();

            final TextView obtainedTitle =
                    contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_tv_title_obtained"));
            final LinearLayout progress = contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_ll_progress"));
            final LinearLayout obtainedTitleContainer =
                    contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_ll_obtained_title_container"));
            final LinearLayout continueTitleContainer =
                    contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_ll_continue_title_container"));
            activityRef = new WeakReference<>(activity);

            bindCouponTitle(contentView, null, obtainedTitleContainer, obtainedTitle);
            bindCouponContinue(contentView, progress, continueTitleContainer, null);
            bindCouponList(null, progress, continueTitleContainer);
            bindCouponObtain(activity, contentView, obtainedTitleContainer, null, obtainedTitle);
            // Asks the coupon parent container to measure and lay out again after the bindings
            // above.
            contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_ll_parent")).requestLayout();
        }

        private void bindCouponTitle(View contentView,
                                     CouponModel.Detail detail,
                                     LinearLayout obtainedTitleContainer,
                                     TextView obtainedTitle) {
        }

        private void bindCouponContinue(View contentView,
                                        LinearLayout progress,
                                        LinearLayout continueTitleContainer,
                                        CouponModel.Detail detail) {
            final TextView continueTitle =
                    contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_tv_title_continue"));

            // Hide the progress views once polling ends.
            new StatusRequests.SuccessPoller().execute((code, message) -> {
                // Runs for any poller code, success or failure, and hides both the progress row
                // and the continue title.
                progress.setVisibility(View.GONE);
                continueTitleContainer.setVisibility(View.GONE);
            });
        }

        private void bindCouponList(CouponModel.Detail detail, LinearLayout progress, LinearLayout continueTitleContainer) {
        }

        private void bindCouponObtain(final AbsActivity activity,
                                      View contentView,
                                      LinearLayout obtainedTitleContainer,
                                      CouponModel.Detail detail,
                                      TextView obtainedTitle) {
            RelativeLayout obtain = contentView.findViewById(ResourceHelper.id("m4399_ope_pay_success_coupon_rl_obtain"));
            // Tapping the obtain area hides that area itself.
            obtain.setOnClickListener(v -> obtain.setVisibility(View.GONE));
        }

        private void adjustLayout(View contentView) {
            // The cast requires contentView to be a ViewGroup; any other view type throws
            // ClassCastException here.
            new CouponViewHelper().adjust((ViewGroup) contentView);
        }

        private void bindCouponFooter(final AbsActivity activity, final View contentView) {
            session.getCoupons().refresh();
        }
    }

    /**
     * Streamlined success page, chosen only for code 0 when createStep gets sketch true.
     */
    private static class SuccessSketchStatus extends PayStatus {
        public SuccessSketchStatus() {
            layout = ResourceHelper.layout("m4399_ope_pay_status_success_fragment_sketch");
        }

        @Override
        void render(AbsActivity activity, View contentView, final StatusInfo info) {
            // Skips the base rendering and updates once the success poller is done.
            bindView(activity, contentView);
            new PageStatistics().report(activity);

            ImageView ring = contentView.findViewById(ResourceHelper.id("m4399_progress_circle"));
            int color = ResourceHelper.getColor(ResourceHelper.color("m4399_color_progress"));
            // Tints the progress ring with the SDK's progress color resource, passing 0 as the
            // last argument.
            ImageStyler.tint(ring, color, 0);

            // When polling ends, info.update() is called for any returned code.
            new StatusRequests.SuccessPoller().execute((code, message) -> info.update());
        }

        @Override
        void bindNavigation(AbsActivity activity, NavigationBar navigationBar) {
        }
    }
}
