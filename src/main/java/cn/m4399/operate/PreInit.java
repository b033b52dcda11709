/*
 * Sets up the provider registry, then registers a new one-key config provider with the component
 * registry, in that order.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.cu.UnicomConfigProvider;
import cn.m4399.operate.provider.ProviderRegistry;

import component.ComponentRegistry;

/**
 * What runs before the provider starts the session.
 */
public abstract class PreInit {
    public static void prepare() {
        ProviderRegistry.getInstance().init();
        ComponentRegistry.getInstance().register(new UnicomConfigProvider());
    }
}
