/*
 * Eager singleton AdLoader for the banner ad, which keeps its own rendered view.
 */
package com.cocos.game.gdtAdManager;

/**
 * The game's banner ad.
 */
public class AdBanner extends AdLoader {
    private static final AdBanner instance = new AdBanner();

    public static AdBanner getInstance() {
        return instance;
    }
}
