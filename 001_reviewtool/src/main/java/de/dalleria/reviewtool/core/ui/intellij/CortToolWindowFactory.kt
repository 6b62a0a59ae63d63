/*
 * Builds the CoRT tool window's four tabs once per project and hands them to a
 * CortToolWindowManager, which shows or hides them as the review mode changes. All four Content
 * objects are created up front, so a mode switch moves existing panels in and out instead of
 * rebuilding them.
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

    override fun createToolWindowContent(
        project: Project,
        toolWindow: ToolWindow
    ) {
        toolWindow.title = "CoRT"
        val contentManager = toolWindow.contentManager
        val contentFactory = contentManager.factory

        // The boolean chooses between the open-reviews and the rejections variant of the same
        // panel class.
        val openReviewsToolWindow =
            contentFactory.createContent(CortToolWindowPanel(project, true), "Open Reviews", false)
        val rejectionsToolWindow =
            contentFactory.createContent(CortToolWindowPanel(project, false), "Rejections", false)
        val currentReviewToolWindow =
            contentFactory.createContent(CurrentlyReviewingToolWindowPanel(project), "Review", false)
        val currentFixingToolWindow =
            contentFactory.createContent(CurrentlyFixingToolWindowPanel(project), "Fixing", false)

        val manager = CortToolWindowManager(
            contentManager,
            openReviewsToolWindow,
            rejectionsToolWindow,
            currentReviewToolWindow,
            currentFixingToolWindow
        )
        // This method adds no content itself, so which tabs appear depends on the manager
        // receiving a mode notification through this registration.
        ReviewPlugin.getInstance(project)
            .registerAndNotifyModeListener(manager)
        toolWindow.setType(ToolWindowType.DOCKED, null)
    }
}
