/*
 * Lets the user pick how to end a review and edit the serialized review data before it is saved.
 * selectTypeOfEnd puts a Pause choice first, adds the transitions from ReviewStateManager and
 * shows the dialog modally. createCenterPanel fills textArea and radioButtons and preselects a
 * button. doOKAction then reads the selected button into typeOfEnd and saves the text through
 * persistence.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont
import de.dalleria.reviewtool.model.EndTransition
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.remarks.ReviewData
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

class EndReviewDialog private constructor(
    private val persistence: ReviewStateManager,
    private val reviewData: ReviewData,
    private val possibleChoices: List<EndTransition>,
    private val preferredType: EndTransition.Type,
    private val namesOfPreferredTransitions: MutableList<String>,
) : DialogWrapper(false) {
    /**
     * Filled in createCenterPanel, so selectPreferredButton and doOKAction depend on it having
     * run. mutableMapOf keeps insertion order, so iteration follows possibleChoices.
     */
    private lateinit var radioButtons: MutableMap<JBRadioButton, EndTransition>

    /**
     * Der End-Transition, der letztendlich ausgewählt wurde; null, solange keiner ausgewählt ist
     */
    private var typeOfEnd: EndTransition? = null
    private lateinit var textArea: JBTextArea
    private var preferredFocus: JComponent? = null

    init {
        title = "End review - ${persistence.currentTicketData.ticketInfo.id}"
        // init() builds the content through createCenterPanel, which sets up textArea and
        // radioButtons.
        init()
    }

    override fun createCenterPanel(): JComponent {
        textArea = JBTextArea()
        textArea.font = JBFont.regular()
        textArea.border = JBEmptyBorder(3, 5, 3, 5)
        textArea.lineWrap = true
        textArea.wrapStyleWord = true
        // The whole review data is shown as editable text, and whatever the area holds on OK is
        // saved as is.
        textArea.text = reviewData.serialize()
        val buttonGroup = ButtonGroup()
        val buttonPanel = JPanel()
        buttonPanel.layout = BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS)
        buttonPanel.border = BorderFactory.createTitledBorder("Kind of end")
        this.radioButtons = mutableMapOf()
        for (t in possibleChoices) {
            val b = JBRadioButton()
            buttonGroup.add(b)
            // Pause and unknown choices show only their name. Others append the type, so a
            // transition named Close with type X reads "Close (X)".
            if (t.type == EndTransition.Type.UNKNOWN || t.type == EndTransition.Type.PAUSE) {
                b.text = t.nameForUser
            } else {
                b.text = t.nameForUser + " (" + t.type + ")"
            }
            radioButtons[b] = t
            buttonPanel.add(b)
        }

        selectPreferredButton()
        val comp = JPanel(BorderLayout())
        comp.add(JBScrollPane(textArea), BorderLayout.CENTER)
        comp.add(buttonPanel, BorderLayout.SOUTH)
        return comp
    }

    override fun getDimensionServiceKey(): String {
        return "de.set.reviewtool.endReviewDialog"
    }

    /**
     * Names are tried in list order, and the first name matching any button wins. Only if no name
     * matches is the first button with preferredType chosen. If neither matches, no button is
     * selected and focus is left to the default.
     */
    private fun selectPreferredButton() {
        for (preferred in namesOfPreferredTransitions) {
            for ((key, value) in radioButtons) {
                if (preferred == value.nameForUser) {
                    selectAndFocus(key)
                    return
                }
            }
        }
        for ((key, value) in radioButtons) {
            if (preferredType == value.type) {
                selectAndFocus(key)
                return
            }
        }
    }

    private fun selectAndFocus(b: JBRadioButton) {
        b.isSelected = true
        this.preferredFocus = b
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return preferredFocus
    }

    /**
     * The ButtonGroup allows at most one selection, so the loop stops at the first selected
     * button. If none is selected, typeOfEnd stays null.
     */
    override fun doOKAction() {
        for ((key, value) in radioButtons) {
            if (key.isSelected) {
                typeOfEnd = value
                break
            }
        }
        // The text is saved before super closes the dialog, and this happens even when no end type
        // was chosen.
        persistence.saveCurrentReviewData(textArea.text)
        super.doOKAction()
    }

    companion object {
        /**
         * Returns the chosen transition, or null on cancel. The built-in Pause entry is always
         * offered first.
         */
        fun selectTypeOfEnd(
            persistence: ReviewStateManager,
            reviewData: ReviewData,
            preferredType: EndTransition.Type,
            namesOfPreferredTransitions: MutableList<String>,
        ): EndTransition? {
            val endTransitions: MutableList<EndTransition> = ArrayList()
            endTransitions.add(EndTransition("Pause", null, EndTransition.Type.PAUSE))
            val possibleTransitionsForReviewEnd = persistence.getPossibleTransitionsForReviewEnd()
            endTransitions.addAll(possibleTransitionsForReviewEnd)
            val dialog = EndReviewDialog(persistence, reviewData, endTransitions, preferredType, namesOfPreferredTransitions)
            val ok = dialog.showAndGet()
            // null means the dialog was cancelled, or closed with OK while no end was chosen.
            return if (!ok) null else dialog.typeOfEnd
        }
    }
}
