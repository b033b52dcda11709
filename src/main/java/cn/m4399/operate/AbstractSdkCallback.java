package cn.m4399.operate;

/**
 * Session listener with empty default callbacks.
 */
public abstract class AbstractSdkCallback implements SessionManager.SessionListener {

    /**
     * Does nothing, so subclasses override only the callbacks they need.
     */
    @Override
    public void onStarted(boolean success) {
    }

    @Override
    public void onLogout(boolean logout, LogoutCallback callback) {
    }
}
