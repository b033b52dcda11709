/*
 * Caps a ScrollView's measured height. onMeasure replaces the height spec with an AT_MOST limit of
 * the smaller of the parent's size and maxHeight, so the view wraps short content and scrolls
 * anything taller. setMaxHeight requests a new layout so a changed limit takes effect.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * Zero, the default, leaves measuring to ScrollView unchanged.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxHeight in pixels; 0 for no limit
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            boolean bounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
            // An UNSPECIFIED spec has no usable size, so maxHeight alone is used. Otherwise, e.g.,
            // a parent size of 600 and a max of 400 give AT_MOST 400. An EXACTLY spec also becomes
            // AT_MOST, so the view may come out shorter than the parent asked.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounded ? Math.min(size, maxHeight) : maxHeight,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
