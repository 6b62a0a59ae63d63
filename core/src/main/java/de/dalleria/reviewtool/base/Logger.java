/*
 * Static front to one java.util.logging logger named "de.dalleria.reviewtool": debug logs at FINE,
 * info at INFO, and warn at WARNING with the throwable attached.
 */
package de.dalleria.reviewtool.base;

/**
 * Plain logging of the core, through java.util.logging.
 */
public final class Logger {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("de.dalleria.reviewtool");

    private Logger() {
    }

    public static void debug(String message) {
        LOG.fine(message);
    }

    public static void info(String message) {
        LOG.info(message);
    }

    public static void warn(String message, Throwable throwable) {
        LOG.log(java.util.logging.Level.WARNING, message, throwable);
    }
}
