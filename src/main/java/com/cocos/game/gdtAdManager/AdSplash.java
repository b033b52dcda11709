/*
 * Keeps a single splash-ad loader, created at class load and handed out by getInstance.
 */
package com.cocos.game.gdtAdManager;

/**
 * The game's splash ad.
 */
public class AdSplash extends AdLoader {
    private static final AdSplash instance = new AdSplash();

    public static AdSplash getInstance() {
        return instance;
    }
}
