/*
 * Pairs a review remark with one of its comments as a single value.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import de.dalleria.reviewtool.model.remarks.ReviewRemark
import de.dalleria.reviewtool.model.remarks.ReviewRemarkComment

internal data class CommentForRemark (val remark: ReviewRemark, val comment: ReviewRemarkComment)
