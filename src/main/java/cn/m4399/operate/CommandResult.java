/*
 * Immutable record of one ffmpeg run, holding its exit code, run time in milliseconds and log file
 * path, each set once in the constructor.
 */
package cn.m4399.operate;

/**
 * What an ffmpeg command gave back: its exit code, how long it ran (ms) and its log file (null
 * when logging is off).
 */
public class CommandResult {
    public final int code;
    public final long duration;
    public final String logFile;

    public CommandResult(int code, long duration, String logFile) {
        this.code = code;
        this.duration = duration;
        this.logFile = logFile;
    }
}
