/*
 * Shows a review remark and its follow-up comments in italics above a resizable text area,
 * exposing the typed answer as replyText once the dialog's fields are applied.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.applyToComponent
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import javax.swing.JComponent

class FixingReplyDialog(private val remark: ReviewRemark, project: Project) : DialogWrapper(project) {

    var replyText: String = ""
        private set

    init {
        // DialogWrapper needs init() from its constructor to build the window; remark is already
        // assigned here, so createCenterPanel can read it.
        init()
        title = "Enter reply"
    }

    /**
     * Keying by class name lets the platform remember this dialog's size and position between
     * openings.
     */
    override fun getDimensionServiceKey(): String {
        return javaClass.name
    }

    override fun createCenterPanel(): JComponent = panel {
        row {
            label(remark.text)
        }
        remark.followUpComments.forEach {
            row {
                label(it.text).applyToComponent {
                    font = JBFont.regular().asItalic()
                }
            }
        }
        // The text reaches replyText only when the panel is applied, such as on OK.
        row {
            textArea()
                .bindText(::replyText)
                .resizableColumn()
                .align(Align.FILL)
        }.resizableRow()
    }
}
