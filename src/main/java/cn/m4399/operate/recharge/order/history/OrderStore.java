/*
 * Reads and rewrites the pay orders kept in the preferences under KEY. Every call loads the whole
 * array afresh, and update writes all of it back, so nothing is cached between calls.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's pay orders, in the preferences as a JSON array of {"no", "status"}, oldest first.
 * Status 0 is an abnormal order, one the server has not confirmed; 9 one whose upload it confirmed.
 */
class OrderStore {
    static final String KEY = "m4399_ope_pay_orders";

    HistoryOrder[] all() {
        // Status -1 matches every order, and this limit never stops the scan.
        return find(-1, Integer.MAX_VALUE);
    }

    /**
     * @return at most {@code limit} abnormal orders, the oldest first.
     */
    HistoryOrder[] findAbnormal(int limit) {
        return find(0, limit);
    }

    /**
     * Moves the order to the new status if it is in the old one.
     */
    void update(String orderNo, int oldStatus, int newStatus) {
        // Every entry with that number and the old status changes, duplicates included. The array
        // is saved even when nothing matched.
        JSONArray orders = load();
        try {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (orderNo.equals(order.optString("no")) && order.optInt("status") == oldStatus) {
                    order.put("status", newStatus);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Preferences.putString(KEY, orders.toString());
    }

    /**
     * @return the orders of the status (any when it is below 0), at most {@code limit}.
     */
    private HistoryOrder[] find(int status, int limit) {
        JSONArray orders = load();
        List<HistoryOrder> found = new ArrayList<>();
        // The limit stops the scan early: for statuses [0, 9, 0, 0], findAbnormal(2) returns the
        // first and third orders.
        for (int i = 0; i < orders.length() && found.size() < limit; i++) {
            JSONObject order = orders.optJSONObject(i);
            if (status < 0 || order.optInt("status") == status) {
                found.add(new HistoryOrder(order.optString("no"), order.optInt("status")));
            }
        }
        return found.toArray(new HistoryOrder[0]);
    }

    private static JSONArray load() {
        try {
            // A missing value reads as an empty array.
            return new JSONArray(Preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            // An unreadable value also reads as empty, so the next update overwrites it with [].
            return new JSONArray();
        }
    }
}
