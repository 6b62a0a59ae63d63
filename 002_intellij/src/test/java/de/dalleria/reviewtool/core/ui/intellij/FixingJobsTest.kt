/*
 * Drives a fixing through the UI. The tests log in and start fixing a ticket, then read the
 * remarks tree row by row. They open a remark by double-clicking it, resolve remarks through the
 * tree's context menu, and end the fixing with the toolbar button. Each result is checked against
 * the review data and the ticket state reloaded through the ticket connector.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.treeStructure.Tree
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import javax.swing.JTextArea

class FixingJobsTest : CortTestHarness() {

    private fun startFixingOfPrj3(): Tree {
        this.logInAs("bob", "bob123")
        this.start("PRJ-3", false)
        return onEdt { find<Tree>(this.ide.frame) { it.isShowing } }
    }

    /**
     * The row texts come from each node's toString, so category rows show the category text and
     * remark rows show the remark text.
     */
    private fun rows(tree: Tree) = onEdt { (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent.toString() } }

    /**
     * Sends a synthetic mouse event at the row's left edge and vertical centre; with popup set to
     * true, the event triggers the context menu.
     */
    private fun mouse(tree: Tree, row: Int, id: Int, clicks: Int, popup: Boolean) = onEdt {
        val bounds = tree.getRowBounds(row)
        tree.dispatchEvent(MouseEvent(tree, id, System.currentTimeMillis(), 0, bounds.x + 5, bounds.centerY.toInt(), clicks, popup))
    }

    @Test
    fun fixingShowsTheRemarksByCategoryAndSavesTheirResolutions() {
        val tree = this.startFixingOfPrj3()
        val remarks = listOf("Zu bearbeiten", "total rounds before the tax is added", "the constant could get a name",
                "Positive Anmerkungen", "clear tests")
        waitUntil { this.rows(tree) == remarks }

        this.mouse(tree, 1, MouseEvent.MOUSE_CLICKED, 2, false)
        val editor = onEdt { FileEditorManager.getInstance(this.project).selectedTextEditor!! }
        assertEquals("Invoice.java" to 11, onEdt { FileDocumentManager.getInstance().getFile(editor.document)!!.name to editor.caretModel.logicalPosition.line })
        // The editor opened with the gutter icon of the remark at its line.
        assertEquals(listOf(11), onEdt { DocumentMarkupModel.forDocument(editor.document, this.project, true).allHighlighters.map { editor.document.defaultRootElement.getElementIndex(it.startOffset) } })

        this.mouse(tree, 1, MouseEvent.MOUSE_PRESSED, 1, true)
        pressMenuItem("Mark remark as fixed")
        waitUntil { "* muss [erledigt] (src/Invoice.java, 12): total" in this.reviewData("PRJ-3") }

        // The tree may be rebuilt after the save, so the next click waits until the same rows are
        // shown again.
        waitUntil { this.rows(tree) == remarks }
        this.mouse(tree, 2, MouseEvent.MOUSE_PRESSED, 1, true)
        pressMenuItem("Mark remark as unclear ...")
        val reply = dialog("Enter reply")
        onEdt { find<JTextArea>(reply) { true }.text = "Which constant?" }
        press(reply, "OK")
        waitUntil { "* kann [unklar] (src/Invoice.java): the constant could get a name\n  > bob: Which constant?\n" in this.reviewData("PRJ-3") }
    }

    @Test
    fun endingTheFixingHandsTheTicketBackForReview() {
        val tree = this.startFixingOfPrj3()
        press(this.ide.frame, "Fixing beenden")
        waitUntil { this.tabTitles() == listOf("Open Reviews", "Rejections") }
        assertEquals("Ready for Review", this.state("PRJ-3"))
        // Once the mode returns to idle, the remarks tree is left empty.
        assertEquals(listOf<String>(), this.rows(tree))
    }
}
