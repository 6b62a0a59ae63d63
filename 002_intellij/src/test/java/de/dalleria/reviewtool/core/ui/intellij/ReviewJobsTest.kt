/*
 * Covers a review in the IDE from start to end. The tests list the filters and tickets while idle,
 * start a review and edit its data, add remarks from the editor action and from the remark dialog,
 * and end the review through the end dialog. Each test logs in through the harness and, where
 * needed, seeds the ticket's review data through the plug-in's ticket connector. Results are
 * checked by reloading the ticket, so the assertions see what was saved, not only what the views
 * show.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.CreateRemarkDialog
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.TicketList
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.EndReviewDialog
import de.dalleria.reviewtool.model.EndTransition
import de.dalleria.reviewtool.model.api.PositionReference
import de.dalleria.reviewtool.model.remarks.DummyMarker
import de.dalleria.reviewtool.model.remarks.ReviewData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.FocusEvent
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JRadioButton
import javax.swing.JTextArea

class ReviewJobsTest : CortTestHarness() {

    /**
     * The review data is saved before the start, so the review tab loads it as its starting text.
     */
    private fun startReviewOfPrj1(reviewData: String) {
        this.logInAs("alice", "alice123")
        this.plugin.ticketConnector.saveReviewData("PRJ-1", reviewData)
        this.start("PRJ-1", true)
    }

    @Test
    fun idleToolWindowListsTheFiltersAndTheirTickets() {
        this.logInAs("alice", "alice123")
        // Idle mode shows two tabs, one ticket panel for review and one for fixing;
        // ticketPanel(true) picks the first.
        assertEquals(listOf("Open Reviews", "Rejections"), this.tabTitles())
        val panel = this.ticketPanel(true)
        val filters = onEdt { find<ComboBox<*>>(panel) { true }.let { c -> (0 until c.itemCount).map { c.getItemAt(it) } } }
        assertEquals(listOf("Bereit zum Review", "Meine Reviews"), filters)
        press(panel, "Ticketliste Erfrischen")
        waitUntil { this.ticketIds(panel) == listOf("PRJ-1", "PRJ-2") }
        // A refresh that is still running may clear the selection, so it is made again until the detail view shows it.
        waitUntil {
            find<TicketList>(panel) { true }.selectedIndex = 1
            findAll<JBLabel>(panel) { it.text == "Zusammenfassung: Order reports - Export of the order list as CSV" }.isNotEmpty()
        }

        // A config that offers no filters empties the list at the next refresh.
        val config = this.folder.resolve(".idea/cort-config.xml")
        // Dropping every line that mentions reviewFilter removes the filters from the config file,
        // and reconfigure then reads the file again.
        Files.writeString(config, Files.readAllLines(config).filterNot { "reviewFilter" in it }.joinToString("\n"))
        onEdt { this.plugin.reconfigure() }
        press(panel, "Ticketliste Erfrischen")
        waitUntil { this.ticketIds(panel).isEmpty() }
    }

    @Test
    fun startedReviewShowsTheReviewDataAndSavesAnEditOnFocusLoss() {
        val data = "Review 1 (alice):\n* kann: the constant could get a name\n"
        this.startReviewOfPrj1(data)
        assertEquals("In Review", this.state("PRJ-1"))
        val area = onEdt { find<JBTextArea>(this.ide.frame) { it.isShowing } }
        assertEquals(data, onEdt { area.text })
        onEdt {
            area.text = data + "* positiv: clear tests\n"
            // Calling the focus listeners directly fires the save on focus loss without the test
            // needing real keyboard focus.
            area.focusListeners.forEach { it.focusLost(FocusEvent(area, FocusEvent.FOCUS_LOST)) }
        }
        // The ticket is reloaded here, which proves the edit was written and not only shown.
        assertEquals(data + "* positiv: clear tests\n", this.reviewData("PRJ-1"))
    }

    @Test
    fun remarkAddedAtALineIsSavedAndShownInTheGutter() {
        this.startReviewOfPrj1("")
        val file = VirtualFile(this.folder.resolve("src/Invoice.java"))
        val editor = onEdt { FileEditorManager.getInstance(this.project).openTextEditor(OpenFileDescriptor(this.project, file, 12, -1), true) }
        val action = AddReviewCommentAction()
        val event = AnActionEvent(this.project, editor, action.templatePresentation)
        // The action must be enabled and visible for an editor during a review before it is
        // invoked.
        onEdt { action.update(event) }
        assertTrue(event.presentation.isEnabled && event.presentation.isVisible)

        // actionPerformed opens a modal dialog, so it runs through later and the test thread goes
        // on to find that dialog.
        later { action.actionPerformed(event) }
        val dialog = dialog("Review-Anmerkung Schreiben")
        onEdt { find<JTextArea>(dialog) { true }.text = "rounds before the tax" }
        press(dialog, "OK")
        closed(dialog)
        // Starting from empty data, the first remark also creates the header of round 1 for the
        // logged-in user.
        assertEquals("Review 1 (alice):\n* muss (src/Invoice.java, 13): rounds before the tax\n", this.reviewData("PRJ-1"))
        waitUntil {
            DocumentMarkupModel.forDocument(editor.document, this.project, true).allHighlighters
                .any { it.gutterIconRenderer?.tooltipText == "rounds before the tax" }
        }
    }

    @Test
    fun remarkPositionsForLineFileGlobalAndAFileOutsideTheProject() {
        this.startReviewOfPrj1("")
        val outside = Files.createTempDirectory("elsewhere").resolve("Other.java").toFile()
        val inside = this.folder.resolve("src/Invoice.java").toFile()
        // Each case pairs a file and a position type with the text the remark must leave in the
        // data. A line position gives the path and the line, and a file position gives only the
        // path. A global position gives no location. A file outside the project gives a path
        // relative to the project root that goes up through "..".
        val cases = listOf(
            Triple(inside, PositionReference.LINE, "(src/Invoice.java, 3): a"),
            Triple(inside, PositionReference.FILE, "(src/Invoice.java): b"),
            Triple(inside, PositionReference.GLOBAL, "muss: c"),
            Triple(outside, PositionReference.LINE, "(../" + outside.parentFile.name + "/Other.java, 3): d"))
        for ((index, case) in cases.withIndex()) {
            // Each remark's text is the letter of "abcd" at the case's index, so every case can be
            // told apart in the shared review data.
            later { CreateRemarkDialog.get(PositionReference.entries.toSet(), "abcd"[index].toString(), case.first to 3, this.project) }
            val dialog = dialog("Review-Anmerkung Schreiben")
            // The dialog's last combo box is taken as the position selector.
            onEdt { findAll<ComboBox<*>>(dialog) { true }.last().selectedItem = case.second }
            press(dialog, "OK")
            closed(dialog)
            assertTrue(this.reviewData("PRJ-1").contains(case.third), this.reviewData("PRJ-1"))
        }
    }

    @Test
    fun endingTheReviewMovesTheTicketWithTheChosenTransition() {
        this.startReviewOfPrj1("Review 1 (alice):\n* muss: rounds before the tax\n")
        press(this.ide.frame, "Review beenden")
        val dialog = dialog("End review - PRJ-1")
        // endReviewOrFixing prefers REJECTION when a remark of the last round needs fixing. The
        // test expects this muss remark to count as such, so the reject transition comes
        // preselected.
        assertEquals("Reject (REJECTION)", onEdt { find<JRadioButton>(dialog) { it.isSelected }.text })
        press(dialog, "OK")
        closed(dialog)
        waitUntil { this.tabTitles() == listOf("Open Reviews", "Rejections") }
        // Ending with the rejection sets the ticket to Rejected and returns the tool window to its
        // idle tabs.
        assertEquals("Rejected", this.state("PRJ-1"))
    }

    @Test
    fun endDialogPrefersANamedTransitionOverTheTypeAndMayStartWithNoChoice() {
        this.startReviewOfPrj1("")
        val data = ReviewData.parse(mapOf(), DummyMarker.FACTORY, "")
        // chosen starts non-null, so assertNull shows that the call finished and returned null.
        var chosen: EndTransition? = EndTransition("none", null, EndTransition.Type.UNKNOWN)
        // The transition named in the list wins over the preferred type REJECTION, so "Review OK"
        // is the one preselected.
        later { chosen = EndReviewDialog.selectTypeOfEnd(this.plugin.persistence, data, EndTransition.Type.REJECTION, mutableListOf("Review OK")) }
        val dialog = dialog("End review - PRJ-1")
        assertEquals("Review OK (OK)", onEdt { find<JRadioButton>(dialog) { it.isSelected }.text })
        press(dialog, "Cancel")
        closed(dialog)
        assertNull(chosen)

        // No transition of the preferred type: the dialog opens with no choice, and OK without one ends nothing.
        val errors = CopyOnWriteArrayList<Throwable>()
        // The OK press with no choice runs on the event thread. Any exception thrown there reaches
        // the default handler and is collected, so the test fails on it instead of missing it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        try {
            chosen = EndTransition("none", null, EndTransition.Type.UNKNOWN)
            later { chosen = EndReviewDialog.selectTypeOfEnd(this.plugin.persistence, data, EndTransition.Type.UNKNOWN, mutableListOf()) }
            val noChoice = dialog("End review - PRJ-1")
            assertTrue(onEdt { findAll<JRadioButton>(noChoice) { it.isSelected }.isEmpty() })
            press(noChoice, "OK")
            closed(noChoice)
            assertNull(chosen)
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restoring the default handler keeps this collector from catching errors of later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }
}
