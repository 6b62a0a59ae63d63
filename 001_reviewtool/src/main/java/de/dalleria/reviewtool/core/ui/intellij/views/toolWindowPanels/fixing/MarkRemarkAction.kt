/*
 * Turns a click into a resolution of one review remark. Subclasses fix whether a reply dialog is
 * shown first and which resolution type is set. Both paths end in saveResolution, which stores the
 * remark through the project's ReviewPlugin persistence.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.FixingReplyDialog
import de.dalleria.reviewtool.model.remarks.ResolutionType
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

abstract class MarkRemarkAction(
    private val withComment: Boolean,
    private val resolutionType: ResolutionType,
    private val reviewRemark: ReviewRemark,
    private val project: Project
) : ActionListener {

    override fun actionPerformed(e: ActionEvent) {
        mark(reviewRemark)
    }

    private fun mark(remark: ReviewRemark) {
        when (withComment) {
            true -> {
                val dialog = FixingReplyDialog(remark, project)
                // Cancelling the dialog leaves the remark untouched. The comment is added before
                // saveResolution, so the reply and the new resolution are persisted together.
                if (dialog.showAndGet()){
                    remark.addComment(ReviewPlugin.getInstance(project).userId, dialog.replyText)
                    saveResolution(remark)
                }
            }
            false -> {
                saveResolution(remark)
            }
        }

    }

    private fun saveResolution(remark: ReviewRemark){
        remark.resolution = resolutionType
        ReviewPlugin.getInstance(project).persistence.saveRemark(remark)
    }

}
