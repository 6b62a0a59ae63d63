/*
 * Shows the ticket under review, with buttons to end the review and to copy the ticket id, above a
 * wrapping text area holding the review remarks. The panel registers itself as a mode listener
 * when built; notifyReview stores the ReviewStateManager, labels the ticket, loads the current
 * review data through onSave and subscribes to later saves. When the text area loses focus with
 * text that differs from lastText, handleReviewDataTextChanged saves it through the stored
 * manager, reloads the remark markers and records the new text. notifyFixing and notifyIdle only
 * replace or clear the stored manager.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont

import de.dalleria.reviewtool.base.ReviewtoolException
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.RemarkMarkers
import de.dalleria.reviewtool.model.IReviewDataSaveListener
import de.dalleria.reviewtool.model.ReviewModeListener
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.changestructure.ToursInReview

import java.awt.BorderLayout
import java.awt.datatransfer.StringSelection
import java.awt.event.FocusEvent
import java.awt.event.FocusListener

import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

/**
 * A panel that's shown whenever we are reviewing or fixing a ticket; Shows the
 * ticket we are viewing and offers actions.
 */
class CurrentlyReviewingToolWindowPanel(private val project: Project) :
        JPanel(), ReviewModeListener, IReviewDataSaveListener {
    /**
     * Null until notifyReview or notifyFixing sets it, and reset to null by notifyIdle; the copy
     * button and the save path read it at the moment they run.
     */
    private var reviewStateManager: ReviewStateManager? = null
    /**
     * Text last known to be persisted, set by onSave or by a successful save; focusLost compares
     * against it so unchanged text causes no save.
     */
    private var lastText: String? = null
    private val currentReviewInfoLabel: JBLabel
    private val reviewRemarks: JBTextArea

    init {
        // Registering here is what lets mode changes reach notifyReview, notifyFixing and
        // notifyIdle.
        ReviewPlugin.getInstance(project).registerModeListener(this)
        val buttonPanel = JPanel()
        buttonPanel.layout = BoxLayout(buttonPanel, BoxLayout.LINE_AXIS)
        this.layout = BorderLayout()

        this.currentReviewInfoLabel = JBLabel()
        buttonPanel.add(this.currentReviewInfoLabel)
        val endReviewButton = JButton("Review beenden")
        endReviewButton.addActionListener { ReviewPlugin.getInstance(project).endReviewOrFixing() }
        buttonPanel.add(endReviewButton)
        val copyButton = JButton("Ticketnummer kopieren")
        copyButton.addActionListener {
            // Looked up at click time, so with no state manager set the click copies nothing.
            val ticketId = this.reviewStateManager?.currentTicketData?.id
            if (ticketId != null) {
                CopyPasteManager.getInstance().setContents(StringSelection(ticketId))
            }
        }
        buttonPanel.add(copyButton)
        this.add(buttonPanel, BorderLayout.NORTH)

        this.reviewRemarks = JBTextArea()
        this.reviewRemarks.font = JBFont.regular()
        this.reviewRemarks.border = JBEmptyBorder(3, 5, 3, 5)
        this.reviewRemarks.lineWrap = true
        this.reviewRemarks.wrapStyleWord = true
        this.add(JBScrollPane(this.reviewRemarks), BorderLayout.CENTER)
        this.reviewRemarks.addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent) {
                // nothing
            }

            // Saving happens only on focus loss, not per keystroke; typing "a" and deleting it
            // again leaves the text equal to lastText, so nothing is saved.
            override fun focusLost(e: FocusEvent) {
                val curText = reviewRemarks.text
                if (curText != lastText) {
                    handleReviewDataTextChanged(curText)
                }
            }
        })
    }

    override fun notifyReview(reviewStateManager: ReviewStateManager, toursInReview: ToursInReview?) {
        this.reviewStateManager = reviewStateManager
        val ticketData = reviewStateManager.currentTicketData
        this.currentReviewInfoLabel.text = String.format("Aktuelles Review: %s", ticketData.id)
        val currentReviewData = reviewStateManager.currentReviewData
        // Going through onSave fills the text area and sets lastText together, so the loaded
        // content is not taken as an edit on the next focus loss.
        this.onSave(currentReviewData)
        reviewStateManager.addSaveListener(this)
    }

    override fun notifyFixing(reviewStateManager: ReviewStateManager) {
        this.reviewStateManager = reviewStateManager
    }

    /**
     * After this, a focus loss with changed text reaches the null branch of
     * handleReviewDataTextChanged and logs an error instead of saving.
     */
    override fun notifyIdle() {
        this.reviewStateManager = null
    }

    override fun onSave(newData: String) {
        this.lastText = newData
        this.reviewRemarks.text = newData
    }

    private fun handleReviewDataTextChanged(newReviewData: String) {
        val currentReviewStateManager = this.reviewStateManager
        if (currentReviewStateManager == null) {
            LOG.error("reviewStateManger is unexpectedly not defined.")
            return
        }
        de.dalleria.reviewtool.base.Logger.debug("change in review remark text")
        try {
            // On failure the method returns before lastText is updated, so the same text is saved
            // again on the next focus loss that finds it still changed.
            currentReviewStateManager.saveCurrentReviewData(newReviewData)
        } catch (e: ReviewtoolException) {
            Messages.showErrorDialog(this.project,
                    "Could not reach Jira (authentication required?).\n" + e.message,
                    "Saving review data failed")
            return
        }

        // Markers are cleared first and then rebuilt from the state manager, so they match the
        // text just saved.
        RemarkMarkers.clearMarkers(this.project)
        RemarkMarkers.loadRemarks(currentReviewStateManager, this.project)
        this.lastText = newReviewData
    }

    companion object {
        private val LOG = Logger.getInstance(CurrentlyReviewingToolWindowPanel::class.java)
    }
}
