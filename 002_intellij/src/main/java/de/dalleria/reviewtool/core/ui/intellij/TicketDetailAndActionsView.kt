/*
 * Keeps the ticket last passed to update and mirrors it in three labels and a start button. The
 * button, and startReviewOrFixing called from elsewhere such as the list's double-click listener,
 * hand the ticket's id and the view's review-or-fixing flag to the project's ReviewPlugin.
 * Clearing the view with null disables the button, so nothing can be started without a shown
 * ticket.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import de.dalleria.reviewtool.base.ReviewtoolException
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.model.TicketInfo
import org.jdesktop.swingx.VerticalLayout
import javax.swing.JButton

/**
 * Shows the ticket selected in the list and starts its review or fixing.
 */
class TicketDetailAndActionsView(private val project: Project, private val forReview: Boolean) :
        JBPanel<JBPanel<*>>(VerticalLayout()) {

    /**
     * Null while nothing is shown; startReviewOrFixing then returns without doing anything.
     */
    private var ticket: TicketInfo? = null
    private val idLabel = JBLabel()
    private val summaryLabel = JBLabel()
    private val componentLabel = JBLabel()
    private val startButton = JButton(if (forReview) "Review starten" else "Fixing starten")

    init {
        this.add(this.idLabel)
        this.add(this.summaryLabel)
        this.add(this.componentLabel)
        this.add(this.startButton)
        this.startButton.addActionListener { this.startReviewOrFixing() }
        // The view starts cleared, so the button stays disabled until a ticket is selected.
        this.update(null as TicketInfo?)
    }

    fun update(ticket: TicketInfo?) {
        this.ticket = ticket
        this.idLabel.text = "Ticket: " + (ticket?.id ?: "")
        this.summaryLabel.text = "Zusammenfassung: " + (ticket?.summaryIncludingParent ?: "")
        this.componentLabel.text = "Komponente: " + (ticket?.component ?: "")
        this.startButton.isEnabled = ticket != null
    }

    fun startReviewOrFixing() {
        // The double-click listener calls this directly and does not check the button, so this
        // guard is what stops a start without a ticket.
        val ticketToStart = this.ticket ?: return
        try {
            ReviewPlugin.getInstance(this.project).startReviewOrFixing(ticketToStart.id, this.forReview)
        } catch (e: ReviewtoolException) {
            Messages.showErrorDialog(this.project,
                    "Could not reach Jira (authentication required?).\n" + e.message,
                    if (this.forReview) "Starting review failed" else "Starting fixing failed")
        }
    }

    /**
     * The shown ticket may not exist for the new configuration, so the view is cleared.
     */
    fun configChanged() {
        this.update(null as TicketInfo?)
    }
}
