package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import de.dalleria.reviewtool.model.remarks.ReviewRemark
import de.dalleria.reviewtool.model.remarks.ReviewRemarkComment
import javax.swing.tree.DefaultMutableTreeNode

/**
 * A node of the remarks tree holding a category, a remark or a follow-up comment.
 */
internal class CortMutableTreeNode(userObject: Any) : DefaultMutableTreeNode(userObject) {

    val objectIfReviewRemark: ReviewRemark?
        get() = userObject as? ReviewRemark

    override fun toString(): String {
        return when (val shown = userObject) {
            is ReviewRemark -> shown.text
            is ReviewRemarkComment -> shown.user + ": " + shown.text
            else -> shown.toString()
        }
    }
}
