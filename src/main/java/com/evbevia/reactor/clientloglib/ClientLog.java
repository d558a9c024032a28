package com.evbevia.reactor.clientloglib;

import android.util.Log;

/**
 * Log lines of the client. Every line goes to logcat. Once ClientLogLibPlugin has opened the
 * client_logs table, lines at or below STORED_LOG_LEVEL are kept there too, so the server can ask
 * for them later. A lower level is more important: warn 1, info 2, details 3, debug 4, so debug
 * lines stay in logcat only.
 */
public class ClientLog {

    public static final int LEVEL_WARN = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_DETAILS = 3;
    public static final int LEVEL_DEBUG = 4;

    private static final int STORED_LOG_LEVEL = LEVEL_DETAILS;

    /**
     * Null until the plugin is initialised; lines logged before that reach logcat only.
     */
    private static volatile ClientLogDataSource dataSource;

    static void setDataSource(ClientLogDataSource source) {
        dataSource = source;
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        store(LEVEL_WARN, tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        store(LEVEL_INFO, tag, message);
    }

    public static void details(String tag, String message) {
        Log.v(tag, message);
        store(LEVEL_DETAILS, tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        store(LEVEL_DEBUG, tag, message);
    }

    /**
     * The id is the time of the line. Two lines of the same millisecond get the same id, and the
     * data source then stores the second one under that id with a suffix.
     */
    private static void store(int level, String tag, String message) {
        ClientLogDataSource source = dataSource;
        if (source == null || level > STORED_LOG_LEVEL) {
            return;
        }
        long now = System.currentTimeMillis();
        source.insertClientLogMessage(new ClientLogMessage(String.valueOf(now), level, tag, message, now));
    }
}
