package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.core.ui.intellij.plugin.IntelliJProgressMonitor
import de.dalleria.reviewtool.model.api.IChangeSource
import java.io.File

/**
 * Lets a change source analyze the given files (all files when null) in the background, then tells
 * the change manager's listeners.
 */
class AnalyzeLocalChangesAsyncTask(
    private val changeSource: IChangeSource,
    private val filesToAnalyze: List<File>?,
    private val changeManager: IntelliJChangeManager,
    project: Project,
) : Task.Backgroundable(project, "Lokale Änderungen analysieren", true) {

    override fun run(indicator: ProgressIndicator) {
        this.changeSource.analyzeLocalChanges(this.filesToAnalyze, IntelliJProgressMonitor(indicator))
    }

    override fun onSuccess() {
        this.changeManager.changeManagerListeners.forEach { it.run() }
    }
}
