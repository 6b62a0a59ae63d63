package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import de.dalleria.reviewtool.core.ui.intellij.TicketDetailAndActionsView
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * A double click on a ticket starts its review or fixing, as the detail view's button does.
 */
class TicketListMouseListener(private val detailView: TicketDetailAndActionsView) : MouseAdapter() {

    override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) {
            this.detailView.startReviewOrFixing()
        }
    }
}
