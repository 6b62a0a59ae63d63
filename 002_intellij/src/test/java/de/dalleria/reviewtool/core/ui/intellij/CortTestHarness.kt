package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.standin.host.IdeHost
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.config.JiraIdeAutoLoginService
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.CortToolWindowPanel
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.TicketList
import de.dalleria.reviewtool.stubs.jira.JiraStandIn
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities

/**
 * Test helper: each test gets a fresh stand-in Jira and a new project folder (a copy of the example)
 * opened in the stand-in IDE; modal dialogs are answered by pressing their buttons.
 */
abstract class CortTestHarness {

    lateinit var jira: JiraStandIn
    lateinit var ide: IdeHost
    lateinit var folder: Path
    val project get() = this.ide.project
    val plugin get() = ReviewPlugin.getInstance(this.project)
    val cookieFile get() = this.folder.resolve(".idea/cookies.txt")

    @BeforeEach
    fun openIde() {
        this.jira = JiraStandIn.start(0, Path.of("../stubs/jira/jira-data.json"))
        this.folder = Files.createTempDirectory("cort")
        Files.createDirectories(this.folder.resolve("src"))
        Files.copy(Path.of("../example/src/Invoice.java"), this.folder.resolve("src/Invoice.java"))
        this.ide = IdeHost.open(this.folder)
    }

    @AfterEach
    fun closeIde() {
        onEdt { Window.getWindows().forEach { it.dispose() } }
        this.jira.stop()
    }

    /** Stores the user's values as the settings page does, without reconfiguring. */
    fun storeValues(user: String, password: String) {
        val credentials = CortCredentialManager.getInstance(this.project)
        credentials.storeCredential("jiraUrl", "http://127.0.0.1:" + this.jira.port())
        credentials.storeCredential("jiraUser", user)
        credentials.storeCredential("jiraPassword", password)
        credentials.storeCredential("jiraCookieFile", this.cookieFile.toString())
    }

    /** The user's values, a Jira session logged in through the IDE browser, and the plug-in reconfigured. */
    fun logInAs(user: String, password: String) {
        this.storeValues(user, password)
        var result: JiraIdeAutoLoginService.LoginResult? = null
        JiraIdeAutoLoginService.getInstance(this.project).startTestConnection { result = it }
        waitUntil { result != null }
        assertTrue(result is JiraIdeAutoLoginService.LoginResult.Success, result.toString())
        onEdt { this.plugin.reconfigure() }
    }

    /** The ticket list tab for review or fixing. */
    fun ticketPanel(forReview: Boolean) = onEdt { findAll<CortToolWindowPanel>(this.ide.frame) { true }[if (forReview) 0 else 1] }

    fun ticketIds(panel: CortToolWindowPanel): List<String> = onEdt {
        val list = find<TicketList>(panel) { true }
        (0 until list.model.size).map { list.model.getElementAt(it).id }
    }

    /** Refreshes the list, selects the ticket and starts its review or fixing with the detail view's button. */
    fun start(ticketKey: String, forReview: Boolean) {
        val panel = this.ticketPanel(forReview)
        val list = onEdt { find<TicketList>(panel) { true } }
        val startButton = onEdt { find<AbstractButton>(panel) { it.text == if (forReview) "Review starten" else "Fixing starten" } }
        press(panel, "Ticketliste Erfrischen")
        // A refresh that is still running may empty the list again, so selecting and starting happen at once.
        waitUntil {
            list.selectedIndex = this.ticketIds(panel).indexOf(ticketKey)
            startButton.isEnabled.also { if (it) startButton.doClick() }
        }
        waitUntil { this.tabTitles() == listOf(if (forReview) "Review" else "Fixing") }
    }

    fun reviewData(ticketKey: String): String = this.plugin.ticketConnector.loadTicket(ticketKey)!!.reviewData

    fun state(ticketKey: String): String = this.plugin.ticketConnector.loadTicket(ticketKey)!!.ticketInfo.state

    fun tabTitles(): List<String> = onEdt {
        val tabs = findAll<JTabbedPane>(this.ide.frame) { true }.last()
        (0 until tabs.tabCount).map { tabs.getTitleAt(it) }
    }

    companion object {
        fun <T> onEdt(block: () -> T): T {
            if (SwingUtilities.isEventDispatchThread()) {
                return block()
            }
            var result: Result<T>? = null
            SwingUtilities.invokeAndWait { result = runCatching(block) }
            return result!!.getOrThrow()
        }

        /** Runs the block on the event thread without waiting: it may open a modal dialog. */
        fun later(block: () -> Unit) = SwingUtilities.invokeLater(block)

        fun waitUntil(condition: () -> Boolean) {
            val until = System.currentTimeMillis() + 20_000
            while (!onEdt(condition)) {
                assertTrue(System.currentTimeMillis() < until, "timed out")
                Thread.sleep(50)
            }
            onEdt { }
        }

        inline fun <reified T : Component> find(root: Component, crossinline test: (T) -> Boolean): T =
            findAll<T>(root) { test(it) }.firstOrNull() ?: throw AssertionError("no ${T::class.simpleName} in $root")

        inline fun <reified T : Component> findAll(root: Component, crossinline test: (T) -> Boolean): List<T> =
            components(root).filterIsInstance<T>().filter { test(it) }

        fun components(root: Component): List<Component> =
            listOf(root) + ((root as? Container)?.components?.flatMap { components(it) } ?: emptyList())

        /** Waits for the showing dialog whose title holds the text. */
        fun dialog(title: String): JDialog {
            var dialog: JDialog? = null
            waitUntil {
                dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing && it.title.contains(title) }
                dialog != null
            }
            return dialog!!
        }

        /** Waits for the enabled button with the text (or tooltip) in the container and presses it. */
        fun press(container: Container, text: String) {
            var button: AbstractButton? = null
            waitUntil {
                button = findAll<AbstractButton>(container) { (it.text == text || it.toolTipText == text) && it.isEnabled }.firstOrNull()
                button != null
            }
            later { button!!.doClick() }
        }

        /** Waits for the message box with the title and returns its text. */
        fun message(title: String): String {
            var pane: JOptionPane? = null
            waitUntil {
                pane = Window.getWindows().filter { it.isShowing && (it as? JDialog)?.title == title }
                    .flatMap { findAll<JOptionPane>(it) { true } }.firstOrNull()
                pane != null
            }
            return pane!!.message.toString()
        }

        /** Presses the menu item with the text in any showing menu. */
        fun pressMenuItem(text: String) {
            val item = onEdt { Window.getWindows().flatMap { findAll<JMenuItem>(it) { i -> i.isShowing && i.text == text } }.first() }
            later { item.doClick() }
        }

        /** Waits until the dialog is closed. */
        fun closed(dialog: JDialog) = waitUntil { !dialog.isShowing }
    }
}
