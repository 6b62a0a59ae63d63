package de.dalleria.reviewtool.model.api;

import java.util.function.Function;

/**
 * Runs jobs in the background; the host registers its implementation with {@link #setInstance}.
 */
public abstract class BackgroundJobExecutor {

    private static volatile BackgroundJobExecutor instance;

    /**
     * @param mutexResource jobs with the same resource do not run at the same time (null: no mutex).
     * @param job returns the error it ran into, or null.
     * @param processingDelay milliseconds to wait before the job starts.
     */
    public abstract void startJob(String name, Object mutexResource, Function<ICortProgressMonitor, Throwable> job,
            long processingDelay);

    /**
     * @return the host's exception for a canceled operation.
     */
    public abstract RuntimeException doCreateOperationCanceledException();

    public static void setInstance(BackgroundJobExecutor executor) {
        instance = executor;
    }

    public static BackgroundJobExecutor getInstance() {
        return instance;
    }
}
