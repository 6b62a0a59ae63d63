/*
 * Tool window panel that shows the id of the review in progress, a button to end it, a button to
 * copy that id, and an editable remarks text area. The panel registers itself as a mode listener
 * when built; notifyReview stores the state manager, fills the label, loads the saved remark text
 * through onSave and subscribes to later saves. When the text area loses focus and its text
 * differs from lastText, the text is saved through the state manager and the editor remark markers
 * are rebuilt. notifyFixing and notifyIdle only swap the stored manager.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.RemarkMarkers
import de.dalleria.reviewtool.model.IReviewDataSaveListener
import de.dalleria.reviewtool.model.ReviewModeListener
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.changestructure.ToursInReview
import java.awt.BorderLayout
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.datatransfer.StringSelection
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

class CurrentlyReviewingToolWindowPanel(private val project: Project) : JPanel(), ReviewModeListener, IReviewDataSaveListener {
    private val currentReviewInfoLabel: JBLabel
    private val reviewRemarks: JBTextArea
    /**
     * Null while idle; set by notifyReview or notifyFixing and read by the copy button and the
     * focus handler.
     */
    private var reviewStateManager: ReviewStateManager? = null
    /**
     * Last text known to match the saved review data, so a focus change without edits causes no
     * save.
     */
    private var lastText: String? = null

    init {
        ReviewPlugin.getInstance(this.project).registerModeListener(this)

        val buttonPanel = JPanel()
        buttonPanel.layout = BoxLayout(buttonPanel, BoxLayout.LINE_AXIS)
        layout = BorderLayout()
        currentReviewInfoLabel = JBLabel()
        buttonPanel.add(currentReviewInfoLabel)
        val endReviewButton = JButton("Review beenden")
        endReviewButton.addActionListener { ReviewPlugin.getInstance(this.project).endReviewOrFixing() }
        buttonPanel.add(endReviewButton)
        val copyButton = JButton("Ticketnummer kopieren")
        copyButton.addActionListener {
            // Does nothing while no manager is set or when the id chain yields null.
            reviewStateManager?.currentTicketData?.id?.also {
                CopyPasteManager.getInstance().setContents(StringSelection(it))
            }
        }
        buttonPanel.add(copyButton)
        add(buttonPanel, BorderLayout.NORTH)

        this.reviewRemarks = JBTextArea()
        reviewRemarks.font = JBFont.regular()
        reviewRemarks.border = JBEmptyBorder(3, 5, 3, 5)
        reviewRemarks.lineWrap = true
        reviewRemarks.wrapStyleWord = true
        add(JBScrollPane(this.reviewRemarks), BorderLayout.CENTER)

        // persist edited remarks when the text area loses focus
        reviewRemarks.addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent) {
            }

            override fun focusLost(e: FocusEvent) {
                val curText = reviewRemarks.text
                if (curText != lastText) {
                    handleReviewDataTextChanged(curText)
                }
            }
        }
        )
    }

    override fun notifyReview(reviewStateManager: ReviewStateManager, toursInReview: ToursInReview?) {
        this.reviewStateManager = reviewStateManager
        val ticketData = reviewStateManager.currentTicketData
        currentReviewInfoLabel.text = String.format("Aktuelles Review: %s", ticketData.id)
        // Reuses onSave so the text area and lastText both start from the stored data, and leaving
        // the area unedited triggers no save.
        onSave(reviewStateManager.currentReviewData)
        // From here on each save refreshes the text area and lastText through onSave.
        reviewStateManager.addSaveListener(this)
    }

    override fun notifyFixing(reviewStateManager: ReviewStateManager) {
        this.reviewStateManager = reviewStateManager
    }

    override fun notifyIdle() {
        this.reviewStateManager = null
    }

    override fun onSave(reviewData: String) {
        lastText = reviewData
        reviewRemarks.text = reviewData
    }

    private fun handleReviewDataTextChanged(newReviewData: String) {
        val currentReviewStateManager = reviewStateManager
        if (currentReviewStateManager == null) {
            // Focus was lost while idle: the text is not saved and lastText stays unchanged, so
            // the next focus loss tries again.
            LOG.error("reviewStateManger is unexpectedly not defined.")
        } else {
            de.dalleria.reviewtool.base.Logger.debug("change in review remark text")
            currentReviewStateManager.saveCurrentReviewData(newReviewData)
            // Markers are cleared and rebuilt from the state manager after the save, so they
            // reflect the text just written.
            RemarkMarkers.clearMarkers(this.project)
            RemarkMarkers.loadRemarks(currentReviewStateManager, this.project)
            // Set only on this path, so a failed attempt above leaves the text counted as unsaved.
            lastText = newReviewData
        }
    }

    companion object {
        private val LOG = Logger.getInstance(CurrentlyReviewingToolWindowPanel::class.java)
    }
}
