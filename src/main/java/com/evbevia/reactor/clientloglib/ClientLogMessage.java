/*
 * Holds one log row as a mutable value, with the constructor taking fields in the same order as
 * the columns read back by ClientLogDataSource.
 */
package com.evbevia.reactor.clientloglib;

public class ClientLogMessage {

    /**
     * Written as the row's _id; on a clash the stored row gets a suffixed id while this object
     * keeps the original.
     */
    private String id;
    private int logLevel;
    private String logTag;
    private String logMessage;
    /**
     * Milliseconds, compared against the retention cutoff in deleteExpiredLogs.
     */
    private long logTimestamp;

    public ClientLogMessage(String id, int logLevel, String logTag, String logMessage, long logTimestamp) {
        this.id = id;
        this.logLevel = logLevel;
        this.logTag = logTag;
        this.logMessage = logMessage;
        this.logTimestamp = logTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public long getLogTimestamp() {
        return logTimestamp;
    }

    public void setLogTimestamp(long logTimestamp) {
        this.logTimestamp = logTimestamp;
    }
}
