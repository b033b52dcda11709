/*
 * Mutable settings the host fills before a session starts. The fluent setters return the same
 * object so calls can chain, as HostActivity does. The defaults are an empty game key, debug and
 * cloud game off, checks and cancelling on, and landscape orientation. prepareCheck normalises the
 * key in place before the start check, and toString lists every field for logs.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

/**
 * What the host game tells the SDK before a session starts.
 */
public class OperateConfig {
    /**
     * The key starts as "", but a setter can store null, and prepareCheck turns null back into "".
     */
    private String gameKey = "";
    private boolean debug;
    private boolean checkEnabled = true;
    private boolean cloudGame;
    private boolean cancelable = true;
    /**
     * Holds an ActivityInfo screen orientation constant. Nothing here limits it to valid values.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public OperateConfig setGameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OperateConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public OperateConfig setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
        return this;
    }

    public OperateConfig setCloudGame(boolean cloudGame) {
        this.cloudGame = cloudGame;
        return this;
    }

    public OperateConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OperateConfig setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCheckEnabled() {
        return checkEnabled;
    }

    public boolean isCloudGame() {
        return cloudGame;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Readies the game key for the start check: a missing key becomes "", and spaces around it go.
     */
    public void prepareCheck() {
        // For example, "  key " becomes "key", and a key of spaces only becomes "".
        gameKey = gameKey == null ? "" : gameKey.trim();
    }

    @Override
    public String toString() {
        // The game key is printed in full, so any log of this object includes the key.
        return "OperateConfig{gameKey='" + gameKey + "', debug=" + debug + ", checkEnabled=" + checkEnabled
                + ", cloudGame=" + cloudGame + ", cancelable=" + cancelable + ", orientation=" + orientation + '}';
    }
}
