/*
 * Concatenates subtitle and title for each privacy item and makes only the title clickable,
 * passing the tap to the subclass with the activity it resolves from the tapped view.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Builds the privacy text of a one-key UI config: each item's subtitle, then its title as a link.
 */
public abstract class PrivacyClickSpan {
    public CharSequence build(OneKeyUiConfig config) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (final ChannelInfo.ChannelItemExtended item : config.getPrivacyItems()) {
            text.append(item.getSubtitle());
            // start marks where the title begins, e.g. subtitle "Read " (5 chars) then title
            // "Terms" gives a clickable span over 5..10.
            int start = text.length();
            text.append(item.getTitle());
            // Exclusive on both ends, so text appended later at the span's edges is not made
            // clickable; the TextView showing it needs a movement method such as
            // LinkMovementMethod for taps to reach onClick.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onLinkClick(getActivity(widget), item);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    protected abstract void onLinkClick(Activity activity, ChannelInfo.ChannelItemExtended item);

    /**
     * @return the activity that opens a link tapped in the view.
     */
    public abstract Activity getActivity(View view);
}
