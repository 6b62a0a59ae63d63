package de.dalleria.reviewtool.core.ui.intellij.plugin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJMarkers
import de.dalleria.reviewtool.model.IReviewDataSaveListener

/**
 * Ensures that the line gutter icon markers for annotations (and therefore review state and aspect)
 * are updated when review data is saved.
 */
class CortLineGutterIconUpdater : EditorFactoryListener, IReviewDataSaveListener {

    /**
     * Project of the most recently created editor that had one; onSave uses it, so a save before
     * any such editor opens only logs an error.
     */
    private var project: Project? = null

    /**
     * Refreshes the line gutter for the document in ths specified editor.
     * @param event Encapsulates an editor lifecycle event.
     */
    override fun editorCreated(event: EditorFactoryEvent) {
        // Editors without a project are skipped and leave the stored project unchanged.
        val project = event.editor.project ?: return
        this.project = project
        val markers = IntelliJMarkers.getInstance(project)
        val document = event.editor.document
        markers.refreshRenderers(document)
    }

    /**
     * Refreshes the line gutter for all document to make it reflect
     * new annotation data after review data is saved.
     */
    override fun onSave(newData: String) {
        val projectToUse = project
        if (projectToUse != null) {
            updateIconsForAllCurrentlyOpenedDocuments(projectToUse)
        } else {
            LOG.error("Cannot update CoRT-linemarkers. Project is unexpectedly undefined.")
        }
    }

    companion object {

        private val LOG = Logger.getInstance(CortLineGutterIconUpdater::class.java)

        /**
         * Pass the current project.
         */
        fun updateIconsForAllCurrentlyOpenedDocuments(projectToUpdateFor: Project) {
            // Deferred to the event dispatch thread, so onSave returns at once and editors are
            // read on the UI thread.
            ApplicationManager.getApplication().invokeLater {
                val openFiles: List<VirtualFile> = FileEditorManager.getInstance(projectToUpdateFor).openFiles.toList()
                val markers = IntelliJMarkers.getInstance(projectToUpdateFor)
                // Open files for which no document is returned are skipped.
                openFiles.mapNotNull {
                    FileDocumentManager.getInstance().getDocument(it)
                }.forEach {
                    markers.refreshRenderers(it)
                }
            }
        }
    }
}
