package de.dalleria.reviewtool.model;

import java.util.List;
import java.util.Set;

/**
 * The ticket system (Jira) as the review needs it.
 */
public interface ITicketConnector {

    /**
     * @return the names of the filters that list tickets to review, in configured order.
     */
    Set<String> getFilterNamesForReview();

    /**
     * @return the names of the filters that list tickets to fix, in configured order.
     */
    Set<String> getFilterNamesForFixing();

    List<TicketInfo> getTicketsForFilter(String filterName);

    void saveReviewData(String ticketId, String data);

    ITicketData loadTicket(String ticketId);

    void startReviewing(String ticketId);

    void startFixing(String ticketId);

    void changeStateToReadyForReview(String ticketId);

    List<EndTransition> getPossibleTransitionsForReviewEnd(String ticketId);

    void changeStateAtReviewEnd(String ticketId, EndTransition transition);

    TicketLinkSettings getLinkSettings();
}
