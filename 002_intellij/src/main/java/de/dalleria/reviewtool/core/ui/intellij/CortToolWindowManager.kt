/*
 * Swaps the CoRT tool window's tabs when the review mode changes. Review mode and fixing mode each
 * replace the open-reviews and rejections tabs with their own tab, and idle mode restores those
 * two. All four Content objects are created once and reused across every switch.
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
        // invokeLater runs the tab change later on the event dispatch thread, whatever thread the
        // notification came on, since Swing components must be changed there.
        ApplicationManager.getApplication().invokeLater {
            println("notify review")
            // Passing false keeps the removed content undisposed, so the same object can be added
            // back when the mode returns to idle.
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
            contentManager.removeContent(currentReviewToolWindow, false)
            contentManager.removeContent(currentFixingToolWindow, false)
            // Because they are added in this order, open reviews comes before rejections in the
            // tab strip.
            contentManager.addContent(openReviewsToolWindow)
            contentManager.addContent(rejectionsToolWindow)
        }
    }
}
