/*
 * Adds a review remark at the editor's caret. The action shows only while the project's
 * ReviewPlugin reports an ongoing review. When run, it collects the file, the one-based caret line
 * and the selected text, then opens CreateRemarkDialog with the position kinds that fit the file.
 * A file without a local path can only get a global remark.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.CreateRemarkDialog
import de.dalleria.reviewtool.model.api.PositionReference

class AddReviewCommentAction : AnAction(
    IconLoader.getIcon(
        "/icons/comment_add.png",
        AddReviewCommentAction::class.java
    )
), DumbAware {

    /**
     * BGT makes the platform call update on a background thread, so update must not touch Swing
     * state.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    companion object {
        private val LOG = Logger.getInstance(AddReviewCommentAction::class.java)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        val project = e.project
        // With no project there is no plugin to ask, so the action is hidden and disabled.
        val isNotReviewing = project == null
                || !ReviewPlugin.getInstance(project).isCurrentlyReviewing()
        e.presentation.setEnabledAndVisible(!isNotReviewing)
    }

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val editor: Editor? = anActionEvent.getData(CommonDataKeys.EDITOR)
        val currentDocument = editor?.document
        val fileDocumentManager = FileDocumentManager.getInstance()
        val currentFile: VirtualFile? = if (currentDocument != null) fileDocumentManager.getFile(currentDocument) else null
        val project = anActionEvent.project
        // A null editor yields a null document and then a null file, so this return also
        // guarantees that editor is non-null for both !! uses below.
        if (project == null || currentFile   == null) {
            LOG.error("Project or current file is unexpectedly undefined. Cannot create review remark.")
            return
        }
        val fileFromVirtual = currentFile.fileSystem.getNioPath(currentFile)?.toFile()
        // Logical lines count from zero, so a caret on the first line yields 1.
        val currentFileWithLine = if (fileFromVirtual != null) fileFromVirtual to (editor!!.caretModel.logicalPosition.line + 1) else null
        // LINE and FILE need a real file on disk; when the file system gives no NIO path, only
        // GLOBAL is offered.
        val possibleReferences = if (fileFromVirtual != null)
            setOf(PositionReference.LINE, PositionReference.FILE, PositionReference.GLOBAL)
        else
            setOf(PositionReference.GLOBAL)

        // No selection gives null, which is passed on as an empty string.
        val selectedText = editor!!.selectionModel.selectedText
        CreateRemarkDialog.get(possibleReferences, selectedText ?: "", currentFileWithLine, project)
    }

}
