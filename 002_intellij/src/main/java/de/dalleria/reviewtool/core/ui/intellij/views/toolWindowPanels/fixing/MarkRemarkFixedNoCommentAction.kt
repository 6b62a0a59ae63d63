/*
 * Marks a remark as fixed at once, with no dialog and no reply, by passing false for the comment
 * flag.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.model.remarks.ResolutionType
import de.dalleria.reviewtool.model.remarks.ReviewRemark

class MarkRemarkFixedNoCommentAction(reviewRemark: ReviewRemark, project: Project) :
    MarkRemarkAction(false, ResolutionType.FIXED, reviewRemark, project)
