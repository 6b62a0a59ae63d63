// Stand-in for the IntelliJ Platform: the log, written through java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public final class Logger {
    private final java.util.logging.Logger log;

    private Logger(java.util.logging.Logger log) {
        this.log = log;
    }

    public static Logger getInstance(Class<?> loggingClass) {
        return new Logger(java.util.logging.Logger.getLogger(loggingClass.getName()));
    }

    public void debug(String message) {
        this.log.fine(message);
    }

    public void debug(String message, Throwable error) {
        this.log.log(Level.FINE, message, error);
    }

    public void info(String message) {
        this.log.info(message);
    }

    public void warn(String message) {
        this.log.warning(message);
    }

    public void warn(String message, Throwable error) {
        this.log.log(Level.WARNING, message, error);
    }

    /**
     * Only logs a severe record; the platform's error also reports to the IDE's error list and
     * makes tests fail.
     */
    public void error(String message) {
        this.log.severe(message);
    }

    public void error(String message, Throwable error) {
        this.log.log(Level.SEVERE, message, error);
    }
}
