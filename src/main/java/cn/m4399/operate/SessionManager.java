package cn.m4399.operate;

import android.app.Activity;

/**
 * This class is top-level managing all of the stuffs for session: start / stop / config.
 * It is a singleton instance.
 */
public class SessionManager {
    private static SessionManager instance;
    private OperateConfig config;
    private SessionListener listener;

    /**
     * Every call takes the class lock, so only one instance is ever created, even when first
     * called from several threads at once.
     */
    public static SessionManager getInstance() {
        synchronized (SessionManager.class) {
            if (null == instance) {
                instance = new SessionManager();
            }
        }
        return instance;
    }

    public OperateConfig getConfig() {
        return config;
    }

    public final SessionListener getListener() {
        return listener;
    }

    /**
     * Start the session.
     *
     * @param activity  android.app.Activity passed on to the session controller
     * @param listener  {@link cn.m4399.operate.SessionManager.SessionListener}
     */
    public void start(Activity activity, SessionListener listener) {
        // The listener is stored before launching, so getListener already returns it while the
        // controller starts.
        this.listener = listener;
        // Passes whatever setConfig last stored, or null if setConfig was never called.
        SessionController.launch(activity, getConfig(), listener);
    }

    /** Close session-related features. */
    public void stop() {
        SessionController.close();
    }

    public void setConfig(OperateConfig config) {
        this.config = config;
    }

    public interface SessionListener {
        void onStarted(boolean success);

        void onLogin(boolean autoLogin, LogoutCallback callback);

        void onLogout(boolean actively, LogoutCallback callback);
    }

    /**
     * Private, so getInstance is the only way to obtain a SessionManager.
     */
    private SessionManager() { }
}
