/*
 * Starts the session by telling the listener and then handing the config to SdkInitializer; close
 * resets SdkInitializer.initState.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * Starts and closes the SDK's session for {@link SessionManager}.
 */
abstract class SessionController {
    /**
     * Starts the initialisation with the config; without one the listener hears the start failed.
     */
    static void launch(Activity activity, OperateConfig config, SessionManager.SessionListener listener) {
        if (config == null) {
            listener.onStarted(false);
            return;
        }
        // The listener hears true before startInit runs, so it learns only that a config was
        // given, not that initialisation went through.
        listener.onStarted(true);
        SdkInitializer.startInit(activity, config);
    }

    /**
     * Ends the session, so that a later start initialises again.
     */
    static void close() {
        // Only initState is reset; the configuration kept by SessionStore stays.
        SdkInitializer.initState = 0;
    }
}
