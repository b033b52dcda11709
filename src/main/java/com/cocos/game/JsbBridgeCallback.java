/*
 * Eager singleton that links the engine's script bridge with AdMain. start registers a bridge
 * callback that parses each message's JSON and passes it on with its callback id. sendToScript
 * passes replies back unchanged.
 */
package com.cocos.game;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.cocos.game.gdtAdManager.AdMain;
import com.cocos.lib.JsbBridge;

/**
 * Joins the engine's script bridge to the ad bridge: the script's calls (id, JSON) go to
 * AdMain.handlerAd and its replies go back to the script under the same id.
 */
public class JsbBridgeCallback {
    private static final JsbBridgeCallback instance = new JsbBridgeCallback();

    public static JsbBridgeCallback getInstance() {
        return instance;
    }

    /** Takes the script's calls from the bridge, for the game's activity. */
    public void start(Activity activity) {
        // The activity is captured when start runs and reused for every later call from the
        // script.
        JsbBridge.setCallback((callbackId, json) -> AdMain.getInstance().handlerAd(activity, callbackId, JSON.parseObject(json)));
    }

    public void sendToScript(String callbackId, String data) {
        JsbBridge.sendToScript(callbackId, data);
    }
}
