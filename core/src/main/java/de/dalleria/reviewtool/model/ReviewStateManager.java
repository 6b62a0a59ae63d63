package de.dalleria.reviewtool.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import de.dalleria.reviewtool.base.ReviewtoolException;
import de.dalleria.reviewtool.model.remarks.DummyMarker;
import de.dalleria.reviewtool.model.remarks.ReviewData;
import de.dalleria.reviewtool.model.remarks.ReviewRemark;
import de.dalleria.reviewtool.model.remarks.ReviewRemarkException;
import de.dalleria.reviewtool.model.remarks.ReviewRound;

/**
 * The ticket under review or fixing and its loaded data. The plug-in's subclass sets the ticket key
 * by reflection: the fields {@code ticketKey}, {@code persistence}, {@code cachedData} and the method
 * {@code decorateIfNeeded(ITicketData)} must keep their names.
 */
public class ReviewStateManager {

    private String ticketKey;
    private final ITicketConnector persistence;
    private ITicketData cachedData;
    private final Set<IReviewDataSaveListener> saveListeners = new CopyOnWriteArraySet<>();

    /**
     * @param localReviewData and userInteraction are not used (the plug-in passes null).
     */
    public ReviewStateManager(IReviewDataCache localReviewData, ITicketConnector persistence,
            IUserInteraction userInteraction) {
        this.persistence = persistence;
    }

    public String getTicketKey() {
        return this.ticketKey;
    }

    public ITicketData getCurrentTicketData() {
        return this.cachedData;
    }

    /**
     * @return the current ticket's review data, "" when there is none.
     */
    public String getCurrentReviewData() {
        return this.cachedData == null || this.cachedData.getReviewData() == null ? "" : this.cachedData.getReviewData();
    }

    /**
     * Stores the text in the ticket, reloads the ticket and tells every save listener.
     */
    public void saveCurrentReviewData(String text) {
        this.persistence.saveReviewData(this.ticketKey, text);
        this.reload();
        this.saveListeners.forEach(listener -> listener.onSave(text));
    }

    public void addSaveListener(IReviewDataSaveListener listener) {
        this.saveListeners.add(listener);
    }

    /**
     * @return the reviewer of the last round, null when the ticket was never in review.
     */
    public String getReviewerForCurrentRound() {
        final Map<Integer, String> reviewers = this.getReviewersForRounds();
        return reviewers.isEmpty() ? null : reviewers.get(Collections.max(reviewers.keySet()));
    }

    public Map<Integer, String> getReviewersForRounds() {
        return this.cachedData == null ? Collections.emptyMap() : this.cachedData.getReviewersForRounds();
    }

    /**
     * Replaces the remark with the same text and position in any round, or else adds it to the current
     * round (the last round of the ticket's history, created when the text lacks it), and saves.
     */
    public void saveRemark(ReviewRemark remark) {
        final ReviewData data;
        try {
            data = ReviewData.parse(this.getReviewersForRounds(), DummyMarker.FACTORY, this.getCurrentReviewData());
        } catch (final ReviewRemarkException e) {
            throw new ReviewtoolException(e.getMessage(), e);
        }
        if (!replace(data, remark)) {
            this.currentRound(data).getRemarks().add(remark);
        }
        this.saveCurrentReviewData(data.serialize());
    }

    private static boolean replace(ReviewData data, ReviewRemark remark) {
        for (final ReviewRound round : data.getReviewRounds()) {
            final List<ReviewRemark> remarks = round.getRemarks();
            for (int i = 0; i < remarks.size(); i++) {
                if (remarks.get(i).hasSameTextAndPositionAs(remark)) {
                    remarks.set(i, remark);
                    return true;
                }
            }
        }
        return false;
    }

    private ReviewRound currentRound(ReviewData data) {
        final List<ReviewRound> rounds = data.getReviewRounds();
        final Map<Integer, String> reviewers = this.getReviewersForRounds();
        final int number = !reviewers.isEmpty() ? Collections.max(reviewers.keySet())
                : rounds.isEmpty() ? 1 : rounds.get(rounds.size() - 1).getNumber();
        for (final ReviewRound round : rounds) {
            if (round.getNumber() == number) {
                return round;
            }
        }
        final ReviewRound round = new ReviewRound(number, reviewers.get(number));
        rounds.add(round);
        return round;
    }

    public List<EndTransition> getPossibleTransitionsForReviewEnd() {
        return this.persistence.getPossibleTransitionsForReviewEnd(this.ticketKey);
    }

    /**
     * Moves the ticket on; a pause leaves it where it is.
     */
    public void changeStateAtReviewEnd(EndTransition transition) {
        if (transition.getType() != EndTransition.Type.PAUSE) {
            this.persistence.changeStateAtReviewEnd(this.ticketKey, transition);
        }
    }

    /**
     * @param forReview not needed here, as filter names identify the filter.
     */
    public List<TicketInfo> getTicketsForFilter(String filterName, boolean forReview) {
        return this.persistence.getTicketsForFilter(filterName);
    }

    public void startReviewing() {
        this.persistence.startReviewing(this.ticketKey);
        this.reload();
    }

    public void startFixing() {
        this.persistence.startFixing(this.ticketKey);
        this.reload();
    }

    public void changeStateToReadyForReview() {
        this.persistence.changeStateToReadyForReview(this.ticketKey);
        this.reload();
    }

    private void reload() {
        this.cachedData = this.decorateIfNeeded(this.persistence.loadTicket(this.ticketKey));
    }

    /**
     * Hook applied to every loaded ticket (the plug-in calls it by reflection); returns it unchanged.
     */
    private ITicketData decorateIfNeeded(ITicketData data) {
        return data;
    }
}
