/*
 * Eager singleton AdLoader for the interstitial ad, which keeps its own rendered view apart from
 * the banner's.
 */
package com.cocos.game.gdtAdManager;

/**
 * The game's interstitial ad.
 */
public class AdInterstitial extends AdLoader {
    private static final AdInterstitial instance = new AdInterstitial();

    public static AdInterstitial getInstance() {
        return instance;
    }
}
