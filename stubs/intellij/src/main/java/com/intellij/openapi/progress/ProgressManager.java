// Stand-in for the IntelliJ Platform: runs background tasks on worker threads.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;

import javax.swing.SwingUtilities;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** Runs the task with an indicator that the status bar shows. */
    public void run(Task.Backgroundable task) {
        this.runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));
    }

    /**
     * Runs the task on a worker thread, then on the event thread onThrowable, onCancel (when canceled) or onSuccess,
     * and onFinished after each of them.
     */
    public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        new Thread(() -> {
            indicator.start();
            Throwable error = null;
            try {
                task.run(indicator);
            } catch (ProcessCanceledException e) {
                indicator.cancel();
            } catch (Throwable e) {
                error = e;
            }
            indicator.stop();
            Throwable failure = error;
            SwingUtilities.invokeLater(() -> {
                try {
                    if (failure != null) {
                        task.onThrowable(failure);
                    } else if (indicator.isCanceled()) {
                        task.onCancel();
                    } else {
                        task.onSuccess();
                    }
                } finally {
                    task.onFinished();
                }
            });
        }, task.getTitle()).start();
    }
}
