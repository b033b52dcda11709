package cn.m4399.operate.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native ffmpeg binding: hands each command on to the ffmpeg program of the
 * machine. Args are ffmpeg's arguments without the program name, as the binding takes them.
 */
public class Ffmpeg {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, Process> running = new ConcurrentHashMap<>();

    /**
     * Starts the command with its output in logFile (dropped when null).
     *
     * @return a positive id, or -1 when the command cannot start.
     */
    public static int exec(String[] args, String logFile) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        File log = new File(logFile != null ? logFile : "/dev/null");
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(Redirect.appendTo(log)).start();
            int id = nextId.getAndIncrement();
            running.put(id, process);
            return id;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @return the exit code of the command, or -1 when the id is unknown or the wait is interrupted.
     */
    public static int waitFor(int id) {
        Process process = running.get(id);
        if (process == null) {
            return -1;
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            return -1;
        } finally {
            running.remove(id);
        }
    }

    public static void cancel(int id) {
        Process process = running.get(id);
        if (process != null) {
            process.destroy();
        }
    }
}
