/*
 * Decides whether the SDK may start. check passes only when the session's "game" object exists,
 * the configured game key is non-empty and equals its game_key, and the app's package equals its
 * package. A failure carries a localized message; a pass carries an empty one.
 */
package cn.m4399.operate.provider;

import android.content.Context;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.ResourceHelper;

import org.json.JSONObject;

/**
 * The start check: the server's session must name this app's package as the one its game key is
 * registered to.
 */
public class CheckResult {
    public final boolean passed;
    public final String message;

    private CheckResult(boolean passed, String message) {
        this.passed = passed;
        this.message = message;
    }

    public static CheckResult check(Context context, OperateConfig config, JSONObject session) {
        JSONObject game = session == null ? null : session.optJSONObject("game");
        // An empty configured key always fails, so a missing game_key, which is read as an empty
        // string, can never match it.
        boolean passed = game != null && !config.getGameKey().isEmpty()
                && config.getGameKey().equals(game.optString("game_key"))
                && context.getPackageName().equals(game.optString("package"));
        return new CheckResult(passed, passed ? "" : ResourceHelper.getString("m4399_ope_init_check_failed"));
    }
}
