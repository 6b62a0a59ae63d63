/*
 * Button action that gives a review remark a fixed resolution type, optionally after asking for a
 * reply in a FixingReplyDialog, and then saves the remark through the plugin's persistence.
 * Subclasses supply the comment flag, resolution type, remark and project.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

import de.dalleria.reviewtool.base.ReviewtoolException
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.FixingReplyDialog
import de.dalleria.reviewtool.model.remarks.ResolutionType
import de.dalleria.reviewtool.model.remarks.ReviewRemark

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

abstract class MarkRemarkAction(private val withComment: Boolean,
                                private val resolutionType: ResolutionType,
                                private val reviewRemark: ReviewRemark,
                                private val project: Project) : ActionListener {

    override fun actionPerformed(e: ActionEvent) {
        this.mark(this.reviewRemark)
    }

    /**
     * With a comment requested, cancelling the dialog leaves the remark unchanged and unsaved; a
     * blank reply such as "   " still saves the resolution but adds no comment.
     */
    private fun mark(remark: ReviewRemark) {
        if (this.withComment) {
            val dialog = FixingReplyDialog(remark, this.project)
            if (dialog.showAndGet()) {
                if (!dialog.replyText.isBlank()) {
                    remark.addComment(ReviewPlugin.getInstance(this.project).userId, dialog.replyText)
                }
                this.saveResolution(remark)
            }
        } else {
            this.saveResolution(remark)
        }
    }

    /**
     * The resolution is set on the in-memory remark before saving, so if saveRemark throws a
     * ReviewtoolException the error dialog is shown while the remark object keeps the new
     * resolution.
     */
    private fun saveResolution(remark: ReviewRemark) {
        remark.setResolution(this.resolutionType)
        try {
            ReviewPlugin.getInstance(this.project).persistence.saveRemark(remark)
        } catch (e: ReviewtoolException) {
            Messages.showErrorDialog(this.project,
                    "Could not reach Jira (authentication required?).\n" + e.message,
                    "Saving remark failed")
        }
    }
}
