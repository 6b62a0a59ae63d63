/*
 * Checked exception that the IChangeSource methods declare for adding, removing or analyzing
 * projects.
 */
package de.dalleria.reviewtool.model.api;

public class ChangeSourceException extends Exception {

    public ChangeSourceException(String message) {
        super(message);
    }

    public ChangeSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
