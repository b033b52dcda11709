package cn.m4399.operate;

import cn.m4399.operate.provider.ProviderRegistry;

/**
 * What runs before the provider starts the session.
 */
public abstract class PreInit {
    public static void prepare() {
        ProviderRegistry.getInstance().init();
    }
}
