/*
 * Shows a modal form where the user picks a remark type, writes the remark text and chooses how it
 * is anchored, then stores the remark for the current review round. The companion's get operator
 * builds the dialog and waits on it. Only on confirmation does it turn the chosen reference and
 * the optional file and line into a position, create the remark with the persistence's current
 * reviewer and save it. The three private vars back the form through the UI DSL bindings, so the
 * companion reads them only after the dialog closed with OK, then refreshes gutter icons of open
 * documents.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.builder.toNullableProperty
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJRessource
import de.dalleria.reviewtool.core.ui.intellij.plugin.CortLineGutterIconUpdater
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.model.PositionTransformer
import de.dalleria.reviewtool.model.api.PositionReference
import de.dalleria.reviewtool.model.remarks.GlobalPosition
import de.dalleria.reviewtool.model.remarks.IReviewResource
import de.dalleria.reviewtool.model.remarks.Position
import de.dalleria.reviewtool.model.remarks.RemarkType
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import java.awt.KeyboardFocusManager
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.io.File
import javax.swing.JComponent

class CreateRemarkDialog private constructor(
    private val possibleReferences: Collection<PositionReference>,
    prefillText: String,
    project: Project,
) : DialogWrapper(project) {
    /**
     * Initial values shown when the dialog opens. Property initializers run before the init block,
     * so these are already set when init() builds the bound panel.
     */
    private var selectedRemarkType: RemarkType = RemarkType.MUST_FIX
    private var reviewRemark: String = prefillText
    private var positionReference: PositionReference = PositionReference.LINE

    init {
        title = "Review-Anmerkung Schreiben"
        // DialogWrapper requires this call. It invokes createCenterPanel, so the title and the
        // fields above must be ready first.
        init()
    }

    /**
     * Key under which the platform remembers this dialog's size and location between openings.
     */
    override fun getDimensionServiceKey() = "de.set.reviewtool.createRemarkDialog"

    override fun createCenterPanel(): JComponent =
        panel {
            row("Typ:") {
                comboBox(EnumComboBoxModel(RemarkType::class.java), remarkTypeRenderer())
                    .bindItem(
                        ::selectedRemarkType.toNullableProperty()
                    )
                    .focused()
            }

            row("Anmerkung:") {
                textArea().bindText(::reviewRemark)
                    .resizableColumn().align(Align.FILL)
                    .rows(2)
                    .configureTextArea()
            }.resizableRow()

            row("Position:") {
                // Offers only the references the caller passed in, shown through the German labels
                // of positionRenderer.
                comboBox(possibleReferences, positionRenderer())
                    .bindItem(
                        ::positionReference.toNullableProperty()
                    )
            }
        }.withMinimumWidth(600)

    private fun remarkTypeRenderer(): SimpleListCellRenderer<RemarkType?> = SimpleListCellRenderer.create("") {
        when (it) {
            null -> ""
            RemarkType.MUST_FIX -> "muss"
            RemarkType.CAN_FIX -> "kann"
            RemarkType.ALREADY_FIXED -> "direkt eingepflegt"
            RemarkType.POSITIVE -> "positiv"
            RemarkType.TEMPORARY -> "temporärer Marker"
            RemarkType.OTHER -> "sonstige Anmerkung"
        }
    }

    private fun positionRenderer(): SimpleListCellRenderer<PositionReference?> = SimpleListCellRenderer.create("") {
        when (it) {
            null -> ""
            PositionReference.LINE -> "Zeile"
            PositionReference.FILE -> "Datei"
            PositionReference.GLOBAL -> "Global"
        }
    }

    // Tab moves the focus and Enter confirms the dialog instead of editing the text.
    private fun Cell<JBTextArea>.configureTextArea() {
        component.apply {
            lineWrap = true
            wrapStyleWord = true
            // A null key set makes the area inherit traversal keys from its parent, so Tab leaves
            // the field instead of inserting a tab.
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null)
            setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null)
            addKeyListener(ConfirmOnTextAreaEnterKeyListener())
        }
    }

    companion object {
        /**
         * Declared as operator get so callers write CreateRemarkDialog[refs, text, fileWithLine,
         * project]. It returns nothing and does all work as side effects.
         */
        operator fun get(
            possibleReferences: Set<PositionReference>,
            prefillText: String,
            fileWithLine: Pair<File, Int>?,
            project: Project,
        ) {
            val dialog = CreateRemarkDialog(possibleReferences, prefillText, project)
            // Blocks until the dialog closes and is true only for OK, when the bound fields hold
            // the user's input.
            val shouldCreateRemark = dialog.showAndGet()

            if (shouldCreateRemark) {
                val resource: IReviewResource = IntelliJRessource(
                    calculatePosition(fileWithLine, dialog.positionReference),
                    project
                )

                val p =
                    ReviewPlugin.getInstance(project).persistence
                val user = p.reviewerForCurrentRound
                val reviewRemark =
                    ReviewRemark.create(
                        resource, user, dialog.reviewRemark,
                        fileWithLine?.second ?: 0, dialog.selectedRemarkType,
                    )

                p.saveRemark(reviewRemark)

                // Refreshes open editors so the gutter markers include the new remark.
                CortLineGutterIconUpdater.updateIconsForAllCurrentlyOpenedDocuments(project)
            }
        }

        private fun calculatePosition(
            fileWithLine: Pair<File, Int>?, ref: PositionReference,
        ): Position {
            return if (fileWithLine == null) {
                GlobalPosition()
            } else {
                when (ref) {
                    PositionReference.LINE -> PositionTransformer.toPosition(
                        fileWithLine.first, fileWithLine.second
                    )

                    PositionReference.FILE -> PositionTransformer.toPosition(fileWithLine.first, 0)

                    PositionReference.GLOBAL -> GlobalPosition()
                }
            }
        }
    }

    private inner class ConfirmOnTextAreaEnterKeyListener : KeyAdapter() {
        override fun keyPressed(e: KeyEvent?) {
            if (e != null && KeyEvent.VK_ENTER == e.keyCode) {
                // Consuming the event keeps the text area from inserting a newline. The default
                // button then completes the dialog as OK.
                e.consume()
                clickDefaultButton()
            }
        }
    }
}
