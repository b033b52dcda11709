/*
 * Connects script-side ad requests to the GDT ad SDK through one shared instance. handlerAd picks
 * the action from callbackId. "initAd" stores the context, registers an init callback, initializes
 * the SDK, attaches a shared full-screen FrameLayout to the activity and then starts the SDK. The
 * four ad kinds each load through their own singleton and report back through a load-status
 * callback. Every reply goes to script through JsbBridgeCallback.sendToScript under the same
 * callbackId: "1" or a value on success, an empty string on failure. m_ctx must be set before
 * SDK_Init, CreateAndGetFrameLayout or getScreen run.
 */
package com.cocos.game.gdtAdManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.game.JsbBridgeCallback;
import com.cocos.game.Logger;
import com.qq.e.comm.managers.GDTAdSdk;

public class AdMain {

    /**
     * The static instance keeps the context and the FrameLayout alive, which is why the lint
     * warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdMain instance;

    /**
     * One holder is shared by init and SDK start: setAdMainCallBack hands the init callback to it,
     * and the start listener reads its sdkInitCallBack field.
     */
    private final AdMainCallBack m_adMainCallBack = new AdMainCallBack();

    private FrameLayout m_frameLayout;
    private Context m_ctx;
    private boolean m_debugLog ;

    /**
     * Only the SDK start listener writes this flag: true after success, false after failure. While
     * it is true, SDK_Init returns at once.
     */
    private boolean m_isInit;

    public static AdMain getInstance() {
        if (instance == null) {
            instance = new AdMain();
        }
        return instance;
    }

    public void setDebugLogEnable(boolean b) {
        m_debugLog = b;
    }

    /**
     * The format string is applied only when debug logging is on, so disabled calls do no
     * formatting. The tag is always empty.
     */
    public void DebugPrintI(String s, Object... args) {
        if (!m_debugLog)
            return;

        Logger.i("", String.format(s, args));
    }

    public void DebugPrintE(String s, Object... args) {
        if (!m_debugLog)
            return;

        Logger.e("", String.format(s, args));
    }

    public void setGameCtx(Context value) {
        m_ctx = value;
        Log.d("TAG", "SDK3_In="+value);
    }

    public Context getGameCtx() {
        return m_ctx;
    }

    public void setAdMainCallBack(AdMainCallBack.SDKInitCallBack cb) {
        m_adMainCallBack.Handler(cb);
    }

    /**
     * The layout is built once from the context current at that moment. Later calls return the
     * same layout even if setGameCtx has changed the context since.
     */
    public FrameLayout CreateAndGetFrameLayout() {
        if (m_frameLayout == null) {
            m_frameLayout = new FrameLayout(m_ctx);
        }

        return m_frameLayout;
    }

    public FrameLayout getMainView() {
        return m_frameLayout;
    }

    public FrameLayout.LayoutParams getLayoutFull() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * The three guards (already started, no context, empty appId) return without logging an error
     * and without calling any callback. initAdHandler still calls SDK_StartLoad afterwards.
     */
    public void SDK_Init(String appId) {
        Log.d("TAG", "SDK1_Init: 1=="+appId+"==m_ctx="+m_ctx);
        if (m_isInit) {
            return;
        }
        Log.d("TAG", "SD2K_Init: 1=="+appId+"==m_ctx="+m_ctx);
        if (m_ctx == null) {
            return;
        }
        Log.d("TAG", "SDK3_Init: 1=="+appId+"==m_ctx="+m_ctx);

        if (TextUtils.isEmpty(appId)) {
            return;
        }
        Log.d("TAG", "SDK_4Init: 1=="+appId+"==m_ctx="+m_ctx);

        GDTAdSdk.initWithoutStart(m_ctx, appId);
        // The layout is added only when it has no parent, so repeated inits never attach it twice.
        // The cast requires m_ctx to be an Activity.
        if (CreateAndGetFrameLayout().getParent() == null) {
            ((Activity) m_ctx).addContentView(m_frameLayout, getLayoutFull());
        }
    }

    public void SDK_StartLoad() {
        // The listener's outcome updates m_isInit and is forwarded to the registered init
        // callback, if one is set. On failure the error code passed on is always 0.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(Exception e) {
                DebugPrintI("Android: gdt 加载SDK错误 msg: %s", e.getMessage());
                m_isInit = false;
                if (m_adMainCallBack.sdkInitCallBack != null) {
                    m_adMainCallBack.sdkInitCallBack.onError(0, e.getMessage());
                }
            }

            @Override
            public void onStartSuccess() {
                DebugPrintI("Android: gdt 加载SDK成功");
                m_isInit = true;
                if (m_adMainCallBack.sdkInitCallBack != null) {
                    m_adMainCallBack.sdkInitCallBack.onSuccess();
                }
            }
        });
    }

    /**
     * Reports the physical size in pixels, including system bars. Returns null when either the
     * window manager or the display is missing.
     */
    public Point getScreen() {
        WindowManager wm = (WindowManager) this.m_ctx.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            Display display = wm.getDefaultDisplay();
            Point outPoint = new Point();
            if (null != display) {
                // 计算屏幕的宽、高（像素 px），包含虚拟功能键的屏幕宽高（即 物理屏幕宽高）
                display.getRealSize(outPoint);
                DebugPrintI("getscreenSize xy：" + outPoint.x + " " + outPoint.y);

                return outPoint;
            } else {
                DebugPrintE("getSystemService display = null");
            }
        } else {
            DebugPrintE("getSystemService wm = null");
        }

        return null;
    }

    public interface ShowAd {
        void showAd();
    }

    /**
     * Enables debug logging on every init. The registered callback replies "1" on success and an
     * empty string on error, under the "initAd" id.
     */
    private void initAdHandler(Context ctx,String callbackId,String appId) {
        AdMain am = AdMain.getInstance();
        am.setDebugLogEnable(true);
        am.setGameCtx(ctx);
        am.setAdMainCallBack(new AdMainCallBack.SDKInitCallBack() {
            @Override
            public void onError(int code, String msg) {
                DebugPrintI("Android: gdt 加载SDK错误 code: %s, msg: %s", code, msg);
                JsbBridgeCallback.getInstance().sendToScript(callbackId, "");
            }

            @Override
            public void onSuccess() {
                JsbBridgeCallback.getInstance().sendToScript(callbackId, "1");
            }
        });
        am.SDK_Init(appId);
        am.SDK_StartLoad();
    }

    /**
     * Only a RENDER-stage success shows the ad and replies. Success at any other stage is ignored,
     * so the script waits for rendering.
     */
    private void loadAdHandler(AdMainCallBack acb,String callbackId,ShowAd func) {
        acb.Handler(new AdMainCallBack.AdLoadStatusCallBack() {
            @Override
            public void onSuccess(AdMainCallBack.LoadStatusType st, Object o) {
                if (st == AdMainCallBack.LoadStatusType.RENDER) {
                    func.showAd();
                    // The reply is o's string form, or "1" when o is null. For example, o equal to
                    // 10 sends "10".
                    JsbBridgeCallback.getInstance().sendToScript(callbackId, o == null ? "1" : String.valueOf(o));
                }
            }

            @Override
            public void onError(AdMainCallBack.LoadStatusType st, Object o, int code, String msg) {
                DebugPrintI("Android: gdt 加载AD错误 obj: %s", JSON.toJSONString(o));
                DebugPrintI("Android: gdt 加载AD错误 code: %s, msg: %s", code, msg);

                // Errors at stages other than LOAD and RENDER are logged but get no reply.
                if (st == AdMainCallBack.LoadStatusType.LOAD || st == AdMainCallBack.LoadStatusType.RENDER) {
                    JsbBridgeCallback.getInstance().sendToScript(callbackId, "");
                }
            }
        });
    }

    /**
     * callbackId serves both as the action name and as the reply key. An unknown id returns
     * without any reply.
     */
    public void handlerAd(Context ctx, String callbackId, JSONObject jsonObject) {
        if (TextUtils.equals(callbackId, "initAd")) {
            String appId = jsonObject.getString("appId");
            initAdHandler(ctx, callbackId, appId);
            return;
        }

        AdMainCallBack acb;
        ShowAd func;

        if (TextUtils.equals(callbackId, "splashAd")) {
            String splashId = jsonObject.getString("unitId");
            acb = AdSplash.getInstance().LoadAd(splashId);
            func = () -> AdSplash.getInstance().ShowAd();
        } else if (TextUtils.equals(callbackId,  "bannerAd")) {
            String adId = jsonObject.getString("unitId");
            acb = AdBanner.getInstance().LoadAd(adId);
            func = () -> AdBanner.getInstance().ShowAd();
        } else if (TextUtils.equals(callbackId, "interstitialAd")) {
            String adId = jsonObject.getString("unitId");
            acb = AdInterstitial.getInstance().LoadAd(adId);
            func = () -> AdInterstitial.getInstance().ShowAd();
        } else if (TextUtils.equals(callbackId, "rewardedVideoAd")) {
            String adId = jsonObject.getString("unitId");
            acb = AdReward.getInstance().LoadAd(adId);
            func = () -> AdReward.getInstance().ShowAd();
        } else {
            return;
        }

        // The status handler is registered on the holder only after LoadAd has returned it.
        loadAdHandler(acb, callbackId, func);
    }
}
