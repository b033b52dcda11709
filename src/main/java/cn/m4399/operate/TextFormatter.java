/*
 * Turns a string holding HTML markup into styled text with Html.fromHtml.
 */
package cn.m4399.operate;

import android.text.Html;

public abstract class TextFormatter {
    /**
     * @return the text with its HTML markup applied.
     */
    public static CharSequence format(String text) {
        return Html.fromHtml(text);
    }
}
