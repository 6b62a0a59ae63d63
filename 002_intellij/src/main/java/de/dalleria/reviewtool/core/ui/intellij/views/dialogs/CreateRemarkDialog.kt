/*
 * Shows a modal dialog that asks for a remark type, the remark text and an anchor, then saves the
 * result as a review remark. The dialog's three fields are bound to its widgets and hold the
 * user's choices once the dialog is confirmed. The companion's get builds the dialog and blocks in
 * showAndGet. On OK it turns the chosen PositionReference and the optional file and line into a
 * Position, then saves the remark through the project's ReviewPlugin persistence. It then
 * refreshes the gutter icons of all open documents.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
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
import de.dalleria.reviewtool.model.remarks.FileLinePosition
import de.dalleria.reviewtool.model.remarks.FilePosition
import de.dalleria.reviewtool.model.remarks.GlobalPosition
import de.dalleria.reviewtool.model.remarks.Position
import de.dalleria.reviewtool.model.remarks.RemarkType
import de.dalleria.reviewtool.model.remarks.ReviewRemark

import java.awt.KeyboardFocusManager
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.io.File

import javax.swing.JComponent

/**
 * Dialog that allows entering variable review data: type of remark, remark text and whether the line, the file
 * or nothing specific should be anchor point.
 */
class CreateRemarkDialog private constructor(
    private val possibleReferences: Collection<PositionReference>,
    prefillText: String,
    project: Project
) : DialogWrapper(project) {

    /**
     * These defaults are what the widgets show at first; the bindings write the user's choices
     * back into them when the dialog is confirmed.
     */
    private var selectedRemarkType: RemarkType = RemarkType.MUST_FIX
    private var reviewRemark: String = prefillText
    /**
     * LINE is the preselected anchor, even though the combo box only offers the entries of
     * possibleReferences.
     */
    private var positionReference: PositionReference = PositionReference.LINE

    init {
        title = "Review-Anmerkung Schreiben"
        // DialogWrapper builds its UI (createCenterPanel) only in init(), so the fields above must
        // already hold their initial values when it runs.
        init()
    }

    /**
     * The platform uses this key to remember the dialog's size and location between openings.
     */
    override fun getDimensionServiceKey(): String {
        return "de.set.reviewtool.createRemarkDialog"
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row("Typ:") {
                // toNullableProperty adapts the non-null field to the combo box's nullable item
                // binding; focused() gives the type selector the initial keyboard focus.
                comboBox(EnumComboBoxModel(RemarkType::class.java), remarkTypeRenderer())
                    .bindItem(this@CreateRemarkDialog::selectedRemarkType.toNullableProperty())
                    .focused()
            }
            row("Anmerkung:") {
                // The area starts two rows high, and resizableRow lets it take up extra height
                // when the dialog is enlarged.
                configureTextArea(
                    textArea()
                        .bindText(this@CreateRemarkDialog::reviewRemark)
                        .resizableColumn()
                        .align(Align.FILL)
                        .rows(2)
                )
            }.resizableRow()
            row("Position:") {
                comboBox(possibleReferences, positionRenderer())
                    .bindItem(this@CreateRemarkDialog::positionReference.toNullableProperty())
            }
        }.withMinimumWidth(600)
    }

    private fun remarkTypeRenderer(): SimpleListCellRenderer<RemarkType?> {
        // Null items and unmapped values render as an empty label.
        return SimpleListCellRenderer.create("") { remarkType: RemarkType? ->
            when (remarkType) {
                RemarkType.MUST_FIX -> "muss"
                RemarkType.CAN_FIX -> "kann"
                RemarkType.ALREADY_FIXED -> "direkt eingepflegt"
                RemarkType.POSITIVE -> "positiv"
                RemarkType.TEMPORARY -> "temporärer Marker"
                RemarkType.OTHER -> "sonstige Anmerkung"
                else -> ""
            }
        }
    }

    /**
     * Only the references passed to the constructor are offered; this renderer just gives them
     * display text.
     */
    private fun positionRenderer(): SimpleListCellRenderer<PositionReference?> {
        return SimpleListCellRenderer.create("") { positionType: PositionReference? ->
            when (positionType) {
                PositionReference.LINE -> "Zeile"
                PositionReference.FILE -> "Datei"
                PositionReference.GLOBAL -> "Global"
                else -> ""
            }
        }
    }

    private fun configureTextArea(cell: Cell<JBTextArea>) {
        cell.component.lineWrap = true
        cell.component.wrapStyleWord = true
        // Passing null makes the area inherit the default traversal keys, so Tab and Shift+Tab
        // move focus instead of inserting a tab character.
        cell.component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null)
        cell.component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null)
        // With this listener Enter submits the dialog, so the text relies on word wrapping rather
        // than typed line breaks.
        cell.component.addKeyListener(ConfirmOnTextAreaEnterKeyListener())
    }

    private inner class ConfirmOnTextAreaEnterKeyListener : KeyAdapter() {
        override fun keyPressed(e: KeyEvent?) {
            // Consuming the event stops the newline from being inserted; modifier state is not
            // checked, so Shift+Enter also confirms.
            if (e != null && e.keyCode == KeyEvent.VK_ENTER) {
                e.consume()
                clickDefaultButton()
            }
        }
    }

    companion object {
        /**
         * Shows this dialog and depending on the results of the dialog creates a review remark.
         *
         * @param possibleReferences Possible positions to be used in the dialog
         * @param prefillText Text to prefill in the text area
         * @param fileWithLine    The file and the line of the file for which the remark should be created
         * @param project         The current project
         */
        fun get(
            possibleReferences: Set<PositionReference>,
            prefillText: String,
            fileWithLine: Pair<File, Int>?,
            project: Project
        ) {
            val dialog = CreateRemarkDialog(possibleReferences, prefillText, project)
            // Blocks until the dialog closes; it returns true only when it is confirmed, and only
            // then do the bound fields hold the user's input.
            val shouldCreateRemark = dialog.showAndGet()
            if (shouldCreateRemark) {
                val resource = IntelliJRessource(
                    calculatePosition(fileWithLine, dialog.positionReference, project), project
                )
                val persistence = ReviewPlugin.getInstance(project).persistence
                val user = persistence.getReviewerForCurrentRound()
                // The line number passed is the editor line, or 0 without a file, even when FILE
                // or GLOBAL was chosen as anchor.
                val reviewRemark = ReviewRemark.create(
                    resource,
                    user,
                    dialog.reviewRemark,
                    fileWithLine?.second ?: 0,
                    dialog.selectedRemarkType
                )
                persistence.saveRemark(reviewRemark)
                // Without this refresh the new remark's marker would not appear in the already
                // opened editors.
                CortLineGutterIconUpdater.updateIconsForAllCurrentlyOpenedDocuments(project)
            }
        }

        private fun calculatePosition(fileWithLine: Pair<File, Int>?, ref: PositionReference, project: Project): Position {
            if (fileWithLine == null) {
                // Without a file, only a global position is possible
                return GlobalPosition()
            }
            return when (ref) {
                PositionReference.LINE -> calculateFilePosition(fileWithLine.first, fileWithLine.second, project)
                PositionReference.FILE -> calculateFilePosition(fileWithLine.first, 0, project)
                PositionReference.GLOBAL -> GlobalPosition()
            }
        }

        private fun calculateFilePosition(file: File, line: Int, project: Project): Position {
            val transformed = PositionTransformer.toPosition(file, line)
            // Any non-global result from PositionTransformer is used as is; the fallback below
            // only replaces a GlobalPosition.
            if (transformed !is GlobalPosition) {
                return transformed
            }
            // PositionTransformer fell back to a global position. In that case the file path is taken
            // relative to the project's root, or the plain file name if that is not possible.
            val basePath = project.basePath

            val fallbackName = basePath?.let {
                runCatching {
                    // Example: base /p and file /p/src/A.kt give "src/A.kt", with "/" regardless
                    // of platform; if relativize throws (for example, mixing relative and absolute
                    // paths), runCatching yields null and the bare file name is used.
                    File(it).toPath().relativize(file.toPath()).joinToString("/")
                }.getOrNull()
            } ?: file.name

            // A line of 0 or less means the whole file, so 12 gives FileLinePosition(name, 12) and
            // 0 gives FilePosition(name).
            return if (line > 0) FileLinePosition(fallbackName, line) else FilePosition(fallbackName)
        }
    }
}
