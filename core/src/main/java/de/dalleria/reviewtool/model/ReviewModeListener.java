package de.dalleria.reviewtool.model;

import de.dalleria.reviewtool.model.changestructure.ToursInReview;

/**
 * Told when the plug-in switches between reviewing, fixing and idle.
 */
public interface ReviewModeListener {

    void notifyReview(ReviewStateManager manager, ToursInReview toursInReview);

    void notifyFixing(ReviewStateManager manager);

    void notifyIdle();
}
