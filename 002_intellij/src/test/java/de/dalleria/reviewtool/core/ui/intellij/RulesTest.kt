/*
 * Three plug-in tests on the shared CortTestHarness project. The first checks how the user config
 * table orders keys, marks legacy entries and renders values. The second checks how remarks parsed
 * from review text are sorted into tree categories. The third captures the log records of the
 * IntelliJ Task logger to check when a background job is reported as failed.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.progress.Task
import com.intellij.ui.JBColor
import com.intellij.ui.table.JBTable
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.views.config.UserConfigPasswordCellRenderer
import de.dalleria.reviewtool.core.ui.intellij.views.config.UserValueConfigTableModel
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CategoryForTree
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CategoryItem
import de.dalleria.reviewtool.model.api.BackgroundJobExecutor
import de.dalleria.reviewtool.model.remarks.DummyMarker
import de.dalleria.reviewtool.model.remarks.ReviewData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.JLabel

class RulesTest : CortTestHarness() {

    @Test
    fun configTableKeepsLegacyKeysLastAndMasksPasswords() {
        val credentials = CortCredentialManager.getInstance(this.project)
        // The value stored for "a" is what the table must show for that key in row 1 below.
        credentials.storeCredential("a", "stored")
        val model = UserValueConfigTableModel()
        // The keys of the first set come first, with "B" expected before "a" although the set
        // lists "a" first. "c" appears only in the second set, so it goes last as a legacy entry,
        // and "a", found in both, is listed once.
        model.handleConfigKeys(setOf("a", "B"), setOf("c", "a"), credentials)
        assertEquals(listOf("B", "a", "c"), model.allKeys)
        assertEquals(listOf(false, false, true), (0..2).map { model.isLegacyKey(it) })
        assertEquals("stored", model.getValueAt(1, UserValueConfigTableModel.COLUMN_VALUE))
        // A second call puts its own keys first and keeps every earlier key after them as legacy,
        // so "B" and "a" give the count of 2.
        model.handleConfigKeys(setOf("c", "password"), setOf(), credentials)
        assertEquals(listOf("password", "c", "B", "a"), model.allKeys)
        assertEquals(2, model.legacyEntryCount)

        // The rows are now password, c and B. The 40-character password value must show as 27
        // asterisks, "plain" must show unchanged, and the value in the legacy row of "B" must show
        // in red.
        model.setValueAt("x".repeat(40), 0, 1)
        model.setValueAt("plain", 1, 1)
        model.setValueAt("short", 2, 1)
        val table = JBTable(model)
        val renderer = UserConfigPasswordCellRenderer()
        val shown = (0..2).map {
            (renderer.getTableCellRendererComponent(table, model.getValueAt(it, 1), false, false, it, 1) as JLabel).let { l -> l.text to l.foreground }
        }
        assertEquals(listOf("*".repeat(27) to table.foreground, "plain" to table.foreground, "short" to JBColor.RED), shown)
    }

    @Test
    fun remarksAreClassifiedByTypeInTheLastRoundAndByNeedForFixingBefore() {
        val data = ReviewData.parse(mapOf(), DummyMarker.FACTORY, "Review 1 (alice):\n* muss: open\n* muss [erledigt]: done\n\n"
                + "Review 2 (alice):\n* positiv: p\n* sonstige Anmerkung: o\n* direkt eingepflegt: d\n* kann [erledigt]: c\n* temporärer Marker: t\n")
        // The flag given to classify is true only for remarks of the last round.
        val classes = data.reviewRounds.flatMapIndexed { index, round ->
            round.remarks.map { CategoryItem.classify(it, index == data.reviewRounds.size - 1) }
        }
        // Round 1's open and done "muss" remarks give WORK and OLDER. In round 2, positive, other
        // and "direkt eingepflegt" each get their own group, while "kann [erledigt]" and the
        // temporary marker both count as WORK.
        assertEquals(listOf(CategoryForTree.WORK, CategoryForTree.OLDER, CategoryForTree.RECENT_POSITIVE, CategoryForTree.RECENT_OTHER,
                CategoryForTree.RECENT_DONE, CategoryForTree.WORK, CategoryForTree.WORK), classes)
    }

    @Test
    fun backgroundJobFailsItsTaskOnlyWhenItReturnsAnError() {
        // A copy-on-write list, because records may be published from another thread while the
        // test runs.
        val failures = CopyOnWriteArrayList<String>()
        val log = Logger.getLogger(Task::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { failures += record.message }
            override fun flush() {}
            override fun close() {}
        }
        log.addHandler(handler)
        try {
            // The job name embeds the error, so the two runs are named "job null" and "job
            // java.lang.IllegalStateException: broken".
            for (error in listOf(null, IllegalStateException("broken"))) {
                val worker = CompletableFuture<Thread>()
                BackgroundJobExecutor.getInstance().startJob("job $error", Any(), { worker.complete(Thread.currentThread()); error }, 0)
                // The job body hands over its own thread. Joining that thread waits until the job
                // has ended, and only then comes the empty onEdt call and the next run.
                worker.get().join()
                onEdt { }
            }
        } finally {
            // The handler is removed even when a run throws, so later tests log without it.
            log.removeHandler(handler)
        }
        assertFalse("Task 'job null' failed" in failures, failures.toString())
        assertTrue("Task 'job java.lang.IllegalStateException: broken' failed" in failures, failures.toString())
    }
}
