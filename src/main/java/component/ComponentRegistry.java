/*
 * One process-wide registry hands out the common SDK-Version request header and owns a single
 * lifecycle hook. It also holds whatever plugin object was registered last. register overwrites
 * the plugin, and getPlugin returns null until register has run, so screens that cast the plugin
 * need registration to happen first.
 */
package component;

import android.app.Activity;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.m4399.operate.AppInfo;
import cn.m4399.operate.Logger2;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The SDK's components and what they add to every request.
 */
public class ComponentRegistry {
    private static final ComponentRegistry instance = new ComponentRegistry();
    private final LifecycleHook lifecycleHook = new LifecycleHook();
    private Object plugin;

    public static ComponentRegistry getInstance() {
        return instance;
    }

    /**
     * The header every request carries: the SDK's version.
     */
    public Map.Entry<String, String> commonHeader() {
        // A fresh immutable entry is built on each call, so callers cannot change the shared
        // header.
        return new AbstractMap.SimpleImmutableEntry<>("SDK-Version", AppInfo.getSdkVersionName());
    }

    /**
     * Registers the one-key login plugin, which its screens find through {@link #getPlugin()}.
     */
    public void register(Object plugin) {
        this.plugin = plugin;
    }

    public Object getPlugin() {
        return plugin;
    }

    public LifecycleHook getLifecycleHook() {
        return lifecycleHook;
    }

    /**
     * Follows the lifecycle of the screens attached to it in the SDK's debug log.
     */
    public static class LifecycleHook {
        /**
         * Activities that are not LifecycleOwners are skipped silently. For the others, every
         * lifecycle event is logged with the activity's simple class name. Attaching the same
         * activity twice adds a second observer, so each event is logged twice.
         */
        public void attach(final Activity activity) {
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                        Logger2.debug("%s %s", activity.getClass().getSimpleName(), event));
            }
        }
    }
}
