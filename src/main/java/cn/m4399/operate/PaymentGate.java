/*
 * Keeps one PaymentHandler for the process, created on the first load() and reused after that, and
 * passes each load's callback to it.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.ProviderRegistry;

public abstract class PaymentGate {
    private static PaymentHandler instance;

    public static void load(final Activity activity, final LoginCallback callback) {
        if (null != instance) {
            instance.handle(new LoginCallback() {
                @Override
                public void onResult(Results.LoginResult result) {
                    callback.onResult(result);
                }
            });
        } else {
            // initGate runs ProviderRegistry.init() and the first handle() before the instance is
            // stored, so the registry is set up only on this first call.
            instance = initGate(activity, new LoginCallback() {
                @Override
                public void onResult(Results.LoginResult result) {
                    callback.onResult(result);
                }
            });
        }
        // reset() follows handle() on both paths.
        instance.reset();
    }

    private static PaymentHandler initGate(Activity activity, LoginCallback callback) {
        ProviderRegistry.getInstance().init();
        PaymentHandler handler = new PaymentHandler();
        handler.handle(callback);
        return handler;
    }
}
