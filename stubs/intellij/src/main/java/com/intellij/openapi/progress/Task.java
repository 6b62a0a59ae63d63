// Stand-in for the IntelliJ Platform: a task that runs in the background and reports back on the event thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public abstract class Task {
    private static final Logger LOG = Logger.getInstance(Task.class);

    private final Project project;
    private final String title;
    private final boolean cancellable;

    private Task(Project project, String title, boolean cancellable) {
        this.project = project;
        this.title = title;
        this.cancellable = cancellable;
    }

    /** Runs on a worker thread. */
    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        LOG.error("Task '" + this.title + "' failed", error);
    }

    /** Runs last, after each of the other outcomes. */
    public void onFinished() {
    }

    public Project getProject() {
        return this.project;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isCancellable() {
        return this.cancellable;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            this(project, title, true);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }
}
