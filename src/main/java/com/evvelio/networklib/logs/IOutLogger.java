package com.evvelio.networklib.logs;

/**
 * Receives the library's log lines (level is an android.util.Log priority).
 */
public interface IOutLogger {
    /**
     * Called from the network interceptor, so it can run off the main thread.
     */
    void log(int level, String key, String value);
}
