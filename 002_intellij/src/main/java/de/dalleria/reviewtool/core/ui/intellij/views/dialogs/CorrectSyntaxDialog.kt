package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBFont
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.remarks.IMarkerFactory
import de.dalleria.reviewtool.model.remarks.ReviewData
import de.dalleria.reviewtool.model.remarks.ReviewRemarkException
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Shows review data that could not be parsed, with the error, so that the user can correct it.
 */
class CorrectSyntaxDialog private constructor(text: String, private val error: String) : DialogWrapper(false) {

    private val textArea = JBTextArea(text, 20, 80)

    init {
        title = "Review-Daten korrigieren"
        init()
    }

    override fun createCenterPanel(): JComponent {
        this.textArea.font = JBFont.regular()
        val panel = JPanel(BorderLayout())
        panel.add(JBLabel(this.error), BorderLayout.NORTH)
        panel.add(JBScrollPane(this.textArea), BorderLayout.CENTER)
        return panel
    }

    companion object {
        /**
         * Parses the current review data. While it has a syntax error, the user corrects it, and
         * the corrected text is saved and parsed again.
         *
         * @return the parsed data, or null when the user cancelled the correction
         */
        fun getCurrentReviewDataParsed(manager: ReviewStateManager, markerFactory: IMarkerFactory): ReviewData? {
            while (true) {
                val text = manager.currentReviewData
                try {
                    return ReviewData.parse(manager.reviewersForRounds, markerFactory, text)
                } catch (e: ReviewRemarkException) {
                    val dialog = CorrectSyntaxDialog(text, e.message ?: "Syntaxfehler")
                    if (!dialog.showAndGet()) {
                        return null
                    }
                    manager.saveCurrentReviewData(dialog.textArea.text)
                }
            }
        }
    }
}
