package de.dalleria.reviewtool.model.remarks;

/**
 * Review data text that cannot be parsed; the message names the bad line.
 */
public class ReviewRemarkException extends Exception {

    public ReviewRemarkException(String message) {
        super(message);
    }
}
