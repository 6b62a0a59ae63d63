/*
 * Holds one reply to a review remark: the replying user and the reply text, both set once in the
 * constructor.
 */
package de.dalleria.reviewtool.model.remarks;

/**
 * A reply to a review remark.
 */
public class ReviewRemarkComment {

    private final String user;
    private final String text;

    public ReviewRemarkComment(String user, String text) {
        this.user = user;
        this.text = text;
    }

    public String getUser() {
        return this.user;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        // User bob and text reply give "bob: reply".
        return this.user + ": " + this.text;
    }
}
