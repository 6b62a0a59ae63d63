/*
 * Keeps the project's root directories registered with the configured change sources and starts
 * their analysis. Setting changeSources replaces the source list. Then, under the object's lock,
 * it gives each root to the first interested source and starts an analysis of every source.
 * processLocalChanges later drains queued work items, adding or removing roots and re-analyzing
 * changed files, but only while tracking is enabled and ten seconds have passed since
 * lastChangeTime. disableChangeTracking turns tracking off and drops pending items.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.progress.ProgressManager
import de.dalleria.reviewtool.base.Logger
import de.dalleria.reviewtool.base.WeakListeners
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.model.api.ChangeSourceException
import de.dalleria.reviewtool.model.api.IChangeSource
import org.eclipse.core.runtime.jobs.ISchedulingRule
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Processes changes (projects added and removed, files changed) for the change sources.
 * To avoid doing too much work, there is a delay before the incremental code acts upon the changes.
 */
class IntelliJChangeManager(private val reviewPlugin: ReviewPlugin) {

    /**
     * Roots registered with the change sources; seeded from the project's base path and updated by
     * queued work items.
     */
    private val projectDirs = mutableSetOf<File>()
    /**
     * Copy-on-write, so the getter can hand out the live list while loops over it see a stable
     * snapshot even if the setter refills it.
     */
    private val changeSourceRef: MutableList<IChangeSource> = CopyOnWriteArrayList<IChangeSource>()

    internal val changeManagerListeners = WeakListeners<Runnable>()

    /**
     * Timestamp in milliseconds, compared against PROCESSING_DELAY to hold back processing.
     */
    private val lastChangeTime = AtomicLong()
    private val workQueue = ConcurrentLinkedQueue<LocalChangeWorkItem>()

    private val changeTrackingEnabled = AtomicBoolean(true)

    /**
     * The setter refills the existing list rather than replacing it, then registers all roots
     * again and starts a full analysis of every source.
     */
    var changeSources: List<IChangeSource>
        get() = changeSourceRef
        set(changeSource) {
            changeSourceRef.clear()
            changeSourceRef.addAll(changeSource)
            this.addProjectsAndCollectLocalChanges()
        }

    fun disableChangeTracking() {
        // processLocalChanges checks this flag first; clearing the queue discards any work that
        // was waiting for the delay.
        changeTrackingEnabled.set(false)
        workQueue.clear()
    }

    fun isTrackingEnabled(): Boolean {
        return changeTrackingEnabled.get()
    }

    /**
     * This block runs after projectDirs above is initialized, which it relies on. With no base
     * path the set stays empty, so setting sources registers no roots but still starts the
     * analyses.
     */
    init {
        this.reviewPlugin.project.basePath?.let {
            this.projectDirs.add(File(it))

        } ?: Logger.warn("basePath is unexpectedly null.", null)
    }

    @Synchronized
    fun addListener(changeManagerListener: Runnable) {
        changeManagerListeners.add(changeManagerListener)
    }

    private fun analyzeLocalChangesAsync(changeSource: IChangeSource, filesToAnalyze: List<File>?) {
        val task = AnalyzeLocalChangesAsyncTask(changeSource, filesToAnalyze, this, reviewPlugin.project)
        ProgressManager.getInstance().run(task)
    }

    @Synchronized
    private fun addProjectsAndCollectLocalChanges() {
        for (projectRoot in this.projectDirs) {
            for (changeSource in this.changeSourceRef) {
                try {
                    // A return of true means the source took the root. An exception only skips
                    // that source, so the next source is tried.
                    if (changeSource.addProject(projectRoot)) {
                        // do not register to multiple change sources, take the first one that is interested
                        break
                    }
                } catch (e: ChangeSourceException) {
                    Logger.warn("Problem while adding project to change source", e)
                }
            }
        }
        // A null file list is passed here, whereas incremental processing passes only the changed
        // files.
        for (changeSource in changeSourceRef) {
            this.analyzeLocalChangesAsync(changeSource, null)
        }
    }

    @Synchronized
    private fun processLocalChanges() {
        if (!changeTrackingEnabled.get()) {
            return
        }
        // Example: with a last change at 20,000 ms, a call at 29,999 returns (30,000 > 29,999),
        // and one at 30,000 proceeds.
        if (this.lastChangeTime.get() + PROCESSING_DELAY > System.currentTimeMillis()) { //time of last change is not 10s ago
            return
        }
        while (true) {
            // Items are handled in turn until the queue is empty.
            val workItem = this.workQueue.poll() ?: return
            try {
                for (project in workItem.projectsAdded) {
                    for (changeSource in changeSourceRef) {
                        this.projectDirs.add(project)
                        // Like the initial registration, this stops at the first source that
                        // accepts the root; the root is recorded even if no source does.
                        val handled = changeSource.addProject(project)
                        Logger.info("Adding project $project")
                        if (handled) {
                            break
                        }
                    }
                }
                for (project in workItem.projectsRemoved) {
                    for (changeSource in changeSourceRef) {
                        this.projectDirs.remove(project)
                        // Unlike adding, removal goes to every source.
                        changeSource.removeProject(project)
                        Logger.info("Removing project $project")
                    }
                }
                for (changeSource in changeSourceRef) {
                    this.analyzeLocalChangesAsync(changeSource, workItem.filesChanged)
                }
            } catch (e: ChangeSourceException) {
                Logger.warn("Problem while processing local changes incrementally", e)
            }

        }
    }

    fun clearChangeSourceCaches() {
        for (src in this.changeSourceRef) {
            src.clearCaches()
        }
    }

    val isConfigured: Boolean
        get() = this.changeSourceRef.isNotEmpty()


    private class LocalChangeWorkItem(
        val projectsAdded: List<File>,
        val projectsRemoved: List<File>,
        val filesChanged: List<File>
    )

    /**
     * Conflicts only with its own instance, so jobs holding this rule run one at a time.
     */
    private class MutexRule : ISchedulingRule {
        override fun isConflicting(rule: ISchedulingRule): Boolean {
            return rule === this
        }

        override fun contains(rule: ISchedulingRule): Boolean {
            return rule === this
        }

        companion object {
            val instance = MutexRule()
        }
    }

    companion object {

        /**
         * Ten seconds, in milliseconds.
         */
        private const val PROCESSING_DELAY: Long = 10 * 1000

        private var INSTANCE: IntelliJChangeManager? = null

    }

}
