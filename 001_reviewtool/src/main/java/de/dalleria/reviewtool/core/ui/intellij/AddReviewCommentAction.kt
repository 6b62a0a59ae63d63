/*
 * Editor action that opens the remark-creation dialog at the caret, shown only while the project's
 * ReviewPlugin reports an active review. update hides and disables the action outside review mode.
 * actionPerformed reads the editor, resolves its file to a local path and a line number, and uses
 * whether that worked to choose which PositionReference scopes the dialog may offer.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.IconLoader
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.CreateRemarkDialog
import de.dalleria.reviewtool.model.api.PositionReference

class AddReviewCommentAction :
    AnAction(IconLoader.getIcon("/icons/comment_add.png", AddReviewCommentAction::class.java)),
    DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project
        // A missing project counts as not reviewing, so the action is hidden rather than enabled
        // with no plugin instance to ask.
        val isNotReviewing = project == null || !ReviewPlugin.getInstance(project).isCurrentlyReviewing()
        e.presentation.isEnabledAndVisible = !isNotReviewing
    }

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        //This exception is ok, as there would be nothing to add a comment without a loaded editor file.
        val editor = anActionEvent.getRequiredData(CommonDataKeys.EDITOR)
        val document = editor.document
        val fileDocumentManager = FileDocumentManager.getInstance()
        val currentFile = fileDocumentManager.getFile(document)

        val project = anActionEvent.project

        if (project == null || currentFile == null) {
            LOG.error("Project or current file is unexpectedly undefined. Cannot create review remark.")
            return
        }

        val fileWithLine = currentFile.fileSystem.getNioPath(currentFile)?.toFile()?.let {
            val currentLineNumber = editor.caretModel.logicalPosition.line
            it to (currentLineNumber + 1)
        }

        // With a file and line, line, file and global remarks are offered; without them only a
        // global remark is possible, since there is nothing to anchor it to.
        val possibleReferences =
            fileWithLine?.let { setOf(PositionReference.LINE, PositionReference.FILE, PositionReference.GLOBAL) }
                ?: setOf(PositionReference.GLOBAL)

        // With no selection, an empty string rather than null goes to the dialog.
        val selectedText = editor.selectionModel.selectedText ?: ""
        CreateRemarkDialog.get(possibleReferences, selectedText, fileWithLine, project)
    }

    companion object {
        private val LOG = Logger.getInstance(AddReviewCommentAction::class.java)
    }
}
