/*
 * A shared instance reads the icon resource id from the application info of SdkConfig's context.
 * That context must be set before getAppLogo is called.
 */
package onekey;

import cn.m4399.operate.SdkConfig;

/**
 * The app's look that the one-key screens borrow.
 */
public class ThemeConfig {
    private static final ThemeConfig instance = new ThemeConfig();

    public static ThemeConfig getInstance() {
        return instance;
    }

    /**
     * @return the app's icon.
     */
    public int getAppLogo() {
        return SdkConfig.getContext().getApplicationInfo().icon;
    }
}
