/*
 * Stores one listener for the ad SDK's start and one for an ad unit's load and render. Each
 * Handler overload replaces its own field, so registering a second listener of the same kind drops
 * the first.
 */
package com.cocos.game.gdtAdManager;

/**
 * Holds who hears the ad SDK's start, or an ad unit's load and render.
 */
public class AdMainCallBack {
    public SDKInitCallBack sdkInitCallBack;
    AdLoadStatusCallBack adLoadStatusCallBack;

    public void Handler(SDKInitCallBack cb) {
        sdkInitCallBack = cb;
    }

    public void Handler(AdLoadStatusCallBack cb) {
        adLoadStatusCallBack = cb;
    }

    /**
     * Tells a load listener which stage a success or error belongs to: loading or rendering.
     */
    public enum LoadStatusType {
        LOAD, RENDER
    }

    public interface SDKInitCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }

    public interface AdLoadStatusCallBack {
        void onSuccess(LoadStatusType st, Object o);

        void onError(LoadStatusType st, Object o, int code, String msg);
    }
}
