/*
 * Holds one OneKeyUiConfig, made once and changed in place by callers, and a login callback that
 * stays null until setLoginCallback runs.
 */
package cn.m4399.operate.account.onekey.cu;

import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.OneKeyUiConfig;

/**
 * The one-key login plugin that the SDK registers in ComponentRegistry: the screens' look, and the
 * callback that hears their result.
 */
public class UnicomConfigProvider {
    private final OneKeyUiConfig uiConfig = new OneKeyUiConfig();
    /**
     * Null until set; a later set replaces the earlier callback.
     */
    private LoginCallback loginCallback;

    public OneKeyUiConfig getUiConfig() {
        return uiConfig;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * Set by whoever asks for the one-key login, before CuLoginActivity starts.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
}
