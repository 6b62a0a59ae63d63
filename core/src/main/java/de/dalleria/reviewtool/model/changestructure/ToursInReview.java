package de.dalleria.reviewtool.model.changestructure;

/**
 * The tours of the current review (none are built here; listeners get null).
 */
public class ToursInReview {
}
