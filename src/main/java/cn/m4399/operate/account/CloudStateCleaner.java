/*
 * Removes the key_cloud_state entry from the SDK's preferences.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Preferences;

/**
 * Drops the cloud game's cached state.
 */
abstract class CloudStateCleaner {
    static void clear() {
        Preferences.remove("key_cloud_state");
    }
}
