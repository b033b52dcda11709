/*
 * Tints an image view with a colour filter, first replacing its drawable resource unless that is
 * 0, which keeps the current image.
 */
package cn.m4399.operate;

import android.widget.ImageView;

public abstract class ImageStyler {
    /**
     * Tints the view's image with the colour, first setting the drawable unless it is 0.
     */
    public static void tint(ImageView view, int color, int drawable) {
        if (drawable != 0) {
            view.setImageResource(drawable);
        }
        view.setColorFilter(color);
    }
}
