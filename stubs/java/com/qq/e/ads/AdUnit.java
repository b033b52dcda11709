package com.qq.e.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for the ad network SDK's ad units (the real SDK is not part of this project): load
 * builds a plain View tagged with the unit id and renders it on the main thread; an empty unit id
 * fails the load.
 */
public class AdUnit {
    public interface Listener {
        void onLoaded();

        void onRendered(View view);

        void onError(int code, String message);
    }

    private final Context context;
    private final String unitId;
    private final Listener listener;

    public AdUnit(Context context, String unitId, Listener listener) {
        this.context = context;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                listener.onError(4001, "empty unit id");
                return;
            }
            View view = new View(context);
            view.setTag(unitId);
            listener.onLoaded();
            listener.onRendered(view);
        });
    }
}
