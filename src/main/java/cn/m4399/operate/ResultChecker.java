/*
 * Collects key and value pairs through chained expect calls, then check compares each with the
 * reply's value as text, stopping at the first mismatch in the order they were added.
 */
package cn.m4399.operate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks the values of a reply's keys.
 */
public class ResultChecker {
    private final Map<String, Object> expected = new LinkedHashMap<>();

    public ResultChecker expect(Object value, String key) {
        // A repeated key keeps its first position but takes the newest value.
        expected.put(key, value);
        return this;
    }

    /**
     * @return whether every expected key holds its value, compared as text.
     */
    public boolean check(JSONObject json) {
        for (Map.Entry<String, Object> e : expected.entrySet()) {
            // A missing key gives null, which never equals, so the check fails; expecting 0
            // matches both 0 and "0".
            if (!String.valueOf(e.getValue()).equals(json.optString(e.getKey(), null))) {
                return false;
            }
        }
        return true;
    }
}
