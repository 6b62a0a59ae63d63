/*
 * Makes a marker for a position; ReviewData.parse calls it once per remark line.
 */
package de.dalleria.reviewtool.model.remarks;

public interface IMarkerFactory {

    IReviewMarker createMarker(Position position);
}
