/*
 * Shows a review remark and its follow-up comments as read-only rows, with a resizable text area
 * below for the reply. The text area is bound to replyText through the UI DSL, so callers read
 * replyText once the dialog has closed with OK.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import javax.swing.JComponent

class FixingReplyDialog(
    private val remark: ReviewRemark,
    project: Project,
) : DialogWrapper(project) {

    var replyText: String = ""
        private set

    /**
     * The dialog's size and position are remembered under this key between openings.
     */
    override fun getDimensionServiceKey(): String {
        return "de.dalleria.reviewtool.core.ui.intellij.views.dialogs.FixingReplyDialog"
    }

    init {
        init()
        title = "Enter reply"
    }

    override fun createCenterPanel(): JComponent = panel {
        row {
            label(remark.text)
        }
        // Each follow-up comment gets its own italic row, so an empty list adds no rows.
        for (comment in remark.followUpComments) {
            row {
                label(comment.text)
                    .applyToComponent {
                        font = JBFont.regular().asItalic()
                    }
            }
        }
        row {
            textArea()
                .bindText(::replyText)
                .resizableColumn()
                .align(Align.FILL)
        }.resizableRow()
    }
}
