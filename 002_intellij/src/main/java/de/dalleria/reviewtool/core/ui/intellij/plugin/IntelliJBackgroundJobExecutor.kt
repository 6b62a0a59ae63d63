/*
 * Runs review jobs as cancellable IntelliJ background tasks. startJob wraps the job in a
 * Task.Backgroundable that adapts the IntelliJ progress indicator to ICortProgressMonitor, holds a
 * lock on the shared mutex object while the job runs if one is given, and rethrows any Throwable
 * the job returns. The task starts at once or after a one-shot Swing timer delay.
 */
package de.dalleria.reviewtool.core.ui.intellij.plugin

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.model.api.BackgroundJobExecutor
import de.dalleria.reviewtool.model.api.ICortProgressMonitor
import java.util.function.Function
import javax.swing.Timer

/**
 * IntelliJ-based [BackgroundJobExecutor] implementation.
 */
class IntelliJBackgroundJobExecutor(private val project: Project) : BackgroundJobExecutor() {

    override fun startJob(
        name: String,
        mutexResource: Any?,
        job: Function<ICortProgressMonitor, Throwable?>,
        processingDelay: Long,
    ) {
        // A job with exactly this name returns here without being scheduled or run.
        if (name == "Review resource cache refresh") {
            // this job is not run in IntelliJ
            return
        }

        // The third argument makes the task cancellable from the progress UI.
        val task = object : Task.Backgroundable(this.project, name, true) {
            override fun run(indicator: ProgressIndicator) {
                val monitor = IntelliJProgressMonitor(indicator)
                // Jobs that pass the same mutex object run one at a time; a null mutex runs the
                // job without locking.
                val error = if (mutexResource != null) {
                    synchronized(mutexResource) {
                        job.apply(monitor)
                    }
                } else {
                    job.apply(monitor)
                }
                // The job reports failure by returning a Throwable rather than throwing it, so it
                // is thrown here to leave run as an exception.
                if (error != null) {
                    throw error
                }
            }
        }

        // The Swing timer delay is in milliseconds; zero or a negative value runs the task
        // immediately on the calling thread's request.
        if (processingDelay > 0) {
            val timer = Timer(processingDelay.toInt()) { ProgressManager.getInstance().run(task) }
            // the job is only delayed, not repeated
            timer.isRepeats = false
            timer.start()
        } else {
            ProgressManager.getInstance().run(task)
        }
    }

    override fun doCreateOperationCanceledException(): RuntimeException {
        return ProcessCanceledException()
    }
}
