package de.dalleria.reviewtool.base;

/**
 * Unchecked error of the core, e.g. a failed Jira call or an unreadable configuration.
 */
public class ReviewtoolException extends RuntimeException {

    public ReviewtoolException(String message) {
        super(message);
    }

    public ReviewtoolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReviewtoolException(Throwable cause) {
        super(cause);
    }
}
