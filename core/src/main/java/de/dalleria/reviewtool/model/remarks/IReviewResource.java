package de.dalleria.reviewtool.model.remarks;

/**
 * The resource (file or project) a new remark is created for.
 */
public interface IReviewResource {

    IReviewMarker createReviewMarker();

    Position createPosition(int line);
}
