/*
 * Passed to background jobs and change analysis so they can poll for cancellation.
 */
package de.dalleria.reviewtool.model.api;

public interface ICortProgressMonitor {

    boolean isCanceled();
}
