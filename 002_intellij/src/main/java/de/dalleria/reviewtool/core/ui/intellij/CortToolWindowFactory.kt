/*
 * Builds the CoRT tool window. It creates four tabs (open reviews, rejections, current review,
 * current fixing) but attaches none of them itself. Instead it hands all four to a
 * CortToolWindowManager, which the project's ReviewPlugin registers as a mode listener. That
 * manager adds or removes tabs as the review mode changes.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowType
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.CortToolWindowPanel
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.CurrentlyFixingToolWindowPanel
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.CurrentlyReviewingToolWindowPanel

class CortToolWindowFactory : ToolWindowFactory, DumbAware {

    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        toolWindow.title = "CoRT"

        val contentManager = toolWindow.contentManager

        val contentFactory = contentManager.factory

        // The last argument makes the tab non-lockable; the boolean passed to CortToolWindowPanel
        // is the only difference between this tab and Rejections.
        val openReviewsToolWindow = contentFactory.createContent(
                CortToolWindowPanel(project, true),
                "Open Reviews",
                false
        )
        val rejectionsToolWindow = contentFactory.createContent(
                CortToolWindowPanel(project, false),
                "Rejections",
                false
        )

        val currentReviewToolWindow = contentFactory.createContent(
                CurrentlyReviewingToolWindowPanel(project),
                "Review",
                false
        )

        val currentFixingToolWindow = contentFactory.createContent(
                CurrentlyFixingToolWindowPanel(project),
                "Fixing",
                false
        )

        val manager = CortToolWindowManager(
                contentManager,
                openReviewsToolWindow, rejectionsToolWindow,
                currentReviewToolWindow, currentFixingToolWindow
        )

        // Nothing in this method adds a tab, so the window shows content only once the manager
        // receives a mode callback.
        ReviewPlugin.getInstance(project).registerAndNotifyModeListener(manager)

        // The null argument supplies no callback to run after the type change.
        toolWindow.setType(ToolWindowType.DOCKED, null)
    }

}
