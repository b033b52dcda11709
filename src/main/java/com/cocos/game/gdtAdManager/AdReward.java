/*
 * Gives the game one shared rewarded-video loader, created when the class loads and returned by
 * getInstance.
 */
package com.cocos.game.gdtAdManager;

/**
 * The game's rewarded video ad.
 */
public class AdReward extends AdLoader {
    private static final AdReward instance = new AdReward();

    public static AdReward getInstance() {
        return instance;
    }
}
