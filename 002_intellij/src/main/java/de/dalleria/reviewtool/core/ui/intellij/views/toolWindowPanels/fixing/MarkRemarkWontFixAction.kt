/*
 * Asks the user for a reply, then records the remark's resolution as won't fix; cancelling leaves
 * it unchanged.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.model.remarks.ResolutionType
import de.dalleria.reviewtool.model.remarks.ReviewRemark

class MarkRemarkWontFixAction(reviewRemark: ReviewRemark, project: Project) : MarkRemarkAction(true, ResolutionType.WONT_FIX, reviewRemark, project)
