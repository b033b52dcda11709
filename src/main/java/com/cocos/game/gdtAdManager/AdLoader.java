/*
 * Loads an ad unit through the ad SDK with AdMain's game context and reports progress to the
 * returned AdMainCallBack. Loading reports LOAD, rendering reports RENDER, and errors report LOAD
 * with the SDK's code and message. The rendered view is kept so ShowAd can add it to AdMain's main
 * view with full-size layout params.
 */
package com.cocos.game.gdtAdManager;

import android.view.View;

import com.qq.e.ads.AdUnit;

/**
 * Loads one ad unit through the ad SDK and shows its rendered view in AdMain's frame layout.
 */
abstract class AdLoader {
    private View view;

    /** The load runs on the main thread later, so the caller sets the returned callback first. */
    public AdMainCallBack LoadAd(String unitId) {
        AdMainCallBack acb = new AdMainCallBack();
        new AdUnit(AdMain.getInstance().getGameCtx(), unitId, new AdUnit.Listener() {
            @Override
            public void onLoaded() {
                acb.adLoadStatusCallBack.onSuccess(AdMainCallBack.LoadStatusType.LOAD, null);
            }

            @Override
            public void onRendered(View rendered) {
                // Kept for ShowAd; a later load's render replaces it.
                view = rendered;
                acb.adLoadStatusCallBack.onSuccess(AdMainCallBack.LoadStatusType.RENDER, null);
            }

            @Override
            public void onError(int code, String message) {
                // Reported with the LOAD type whatever stage failed.
                acb.adLoadStatusCallBack.onError(AdMainCallBack.LoadStatusType.LOAD, null, code, message);
            }
        }).load();
        return acb;
    }

    public void ShowAd() {
        AdMain.getInstance().getMainView().addView(view, AdMain.getInstance().getLayoutFull());
    }
}
