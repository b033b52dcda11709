/*
 * Sets a TextView's colour, size, line spacing and text in one call. On Android 8.0 (API 26) and
 * up it also turns on inter-word justification; older versions show the same text unjustified.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * A TextView whose lines are justified, so both edges line up.
 */
public class AlignTextView extends TextView {
    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorRes         the colour resource of the text
     * @param lineSpacingExtra the space between lines, in dp
     * @param textSizeSp       the text size, in sp
     */
    public void setAlignedText(String text, int colorRes, float lineSpacingExtra, int textSizeSp) {
        setTextColor(ResourceHelper.getColor(colorRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // The extra spacing is converted from dp to pixels for the screen's density, e.g. 4 dp at
        // density 2.0 gives 8 px. The multiplier 1 leaves the font's own line height unchanged.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacingExtra,
                getResources().getDisplayMetrics()), 1f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        setText(text);
    }
}
