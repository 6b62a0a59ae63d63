package de.dalleria.reviewtool.model;

/**
 * Local cache of review data (none is kept; the plug-in passes null).
 */
public interface IReviewDataCache {
}
