/*
 * Swaps the CoRT tool window's tabs when the review mode changes. Review and fixing modes replace
 * the open-reviews and rejections tabs with their own panel, and idle brings the two list tabs
 * back. Each change is posted with invokeLater, so the content manager is touched on the UI thread
 * whatever thread sends the notification. Removal passes false so the Content objects are not
 * disposed and can be added again later.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import de.dalleria.reviewtool.model.ReviewModeListener
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.changestructure.ToursInReview

class CortToolWindowManager(
    private val contentManager: ContentManager,
    private val openReviewsToolWindow: Content,
    private val rejectionsToolWindow: Content,
    private val currentReviewToolWindow: Content,
    private val currentFixingToolWindow: Content
) : ReviewModeListener {

    override fun notifyReview(reviewStateManager: ReviewStateManager, toursInReview: ToursInReview?) {
        ApplicationManager.getApplication().invokeLater {
            println("notify review")
            contentManager.removeContent(openReviewsToolWindow, false)
            contentManager.removeContent(rejectionsToolWindow, false)
            contentManager.addContent(currentReviewToolWindow)
        }
    }

    override fun notifyFixing(reviewStateManager: ReviewStateManager) {
        ApplicationManager.getApplication().invokeLater {
            println("notify fixing")
            contentManager.removeContent(openReviewsToolWindow, false)
            contentManager.removeContent(rejectionsToolWindow, false)
            contentManager.addContent(currentFixingToolWindow)
        }
    }

    override fun notifyIdle() {
        ApplicationManager.getApplication().invokeLater {
            // Both mode panels are removed because idle can follow either review or fixing mode.
            contentManager.removeContent(currentReviewToolWindow, false)
            contentManager.removeContent(currentFixingToolWindow, false)
            contentManager.addContent(openReviewsToolWindow)
            contentManager.addContent(rejectionsToolWindow)
        }
    }
}
