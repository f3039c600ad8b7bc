package com.mivetec.omcs.utils.loggers;

/**
 * Logging contract. FileLogger drops messages while it is disabled.
 */
public interface ILogger {
    /**
     * Write log with date time.
     */
    void logWithTime(String msg);

    void logError(Exception e);

    /**
     * Set if the logger is enabled.
     */
    void setEnabled(Boolean _enabled);

    Boolean getEnabled();
}
