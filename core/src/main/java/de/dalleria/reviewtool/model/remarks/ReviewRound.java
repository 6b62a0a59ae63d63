package de.dalleria.reviewtool.model.remarks;

import java.util.ArrayList;
import java.util.List;

/**
 * The remarks of one review round.
 */
public class ReviewRound {

    private final int number;
    private final String reviewer;
    private final List<ReviewRemark> remarks = new ArrayList<>();

    public ReviewRound(int number, String reviewer) {
        this.number = number;
        this.reviewer = reviewer;
    }

    public int getNumber() {
        return this.number;
    }

    /**
     * @return the reviewer, null when unknown.
     */
    public String getReviewer() {
        return this.reviewer;
    }

    /**
     * @return the round's remarks (the live list: changes to it change the round).
     */
    public List<ReviewRemark> getRemarks() {
        return this.remarks;
    }
}
