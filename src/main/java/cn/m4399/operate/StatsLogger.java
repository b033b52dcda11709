/*
 * Sends stats.event and stats.page events through EventReport, with the numeric id turned into
 * text, e.g. logPage(3) sends id "3".
 */
package cn.m4399.operate;

/**
 * Statistics of the SDK's screens, sent as events to the statistics server.
 */
public abstract class StatsLogger {
    /**
     * The event numbered {@code id}, about what {@code source} names.
     */
    public static void logEvent(int id, String source) {
        new EventReport().action("stats.event").put("id", String.valueOf(id)).put("source", source).send();
    }

    /**
     * A view of the page numbered {@code id}.
     */
    public static void logPage(int id) {
        new EventReport().action("stats.page").put("id", String.valueOf(id)).send();
    }
}
