package de.dalleria.reviewtool.model;

import java.util.Map;

/**
 * A ticket as loaded for a review.
 */
public interface ITicketData {

    TicketInfo getTicketInfo();

    String getId();

    /**
     * @return the review data text, null when the ticket has none.
     */
    String getReviewData();

    /**
     * @return round number (from 1) to the user who moved the ticket into review for that round.
     */
    Map<Integer, String> getReviewersForRounds();
}
