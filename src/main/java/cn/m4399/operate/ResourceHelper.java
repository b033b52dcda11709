/*
 * Turns resource names into ids with Resources.getIdentifier in the context's own package, and
 * reads strings, colors and sizes through SdkConfig's context. Every call needs that context to be
 * set first.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the SDK's resources by name in the package of the SDK's context.
 */
public abstract class ResourceHelper {
    private static int identifier(String name, String type) {
        Context context = SdkConfig.getContext();
        // getIdentifier answers 0 for an unknown name, and the readers below then throw
        // Resources.NotFoundException for id 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Resources resources() {
        return SdkConfig.getContext().getResources();
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int animId(String name) {
        return identifier(name, "anim");
    }

    public static int styleId(String name) {
        return identifier(name, "style");
    }

    /**
     * @return the named dimension in whole pixels.
     */
    public static int dimen(String name) {
        // getDimensionPixelSize rounds to whole pixels and keeps a non-zero size at least 1 pixel.
        return resources().getDimensionPixelSize(identifier(name, "dimen"));
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    public static String getString(String name) {
        return getString(string(name));
    }

    public static int getColor(int id) {
        return resources().getColor(id);
    }

    /**
     * @return the pixel size in density-independent pixels.
     */
    public static int scaleSize(int px) {
        // Divides by the screen density in floating point before rounding, e.g. 90 px at density
        // 3.0 gives 30, and 100 px at 1.5 gives 67.
        return Math.round(px / resources().getDisplayMetrics().density);
    }
}
