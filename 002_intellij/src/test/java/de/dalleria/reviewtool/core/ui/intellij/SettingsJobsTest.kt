/*
 * Drives the CoRT settings dialog and the Jira login flows through the test IDE frame, with the
 * project's .idea/cort-config.xml as shared state. Most tests open the dialog through the first
 * menu item, then act on its table and buttons and confirm their prompts. The tests check the
 * results in the config file, the credential store, the plug-in's state and the session cookie
 * file.
 */
package de.dalleria.reviewtool.core.ui.intellij

import com.intellij.openapi.ui.ComboBox
import com.intellij.standin.host.IdeHost
import com.intellij.ui.table.JBTable
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.WindowEvent
import java.nio.file.Files
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JEditorPane

class SettingsJobsTest : CortTestHarness() {

    /**
     * Resolved anew at each use, so tests can delete and rewrite the file between steps.
     */
    private val configFile get() = this.folder.resolve(".idea/cort-config.xml")

    private fun openSettings(): JDialog {
        // The menu click is queued rather than awaited, so the test can go on to wait for the
        // dialog it opens.
        later { this.ide.frame.jMenuBar.getMenu(0).getItem(0).doClick() }
        return dialog("Settings - CoRT")
    }

    private fun table(settings: JDialog) = onEdt { find<JBTable>(settings) { true } }

    private fun keys(table: JBTable) = onEdt { (0 until table.rowCount).map { table.model.getValueAt(it, 0) } }

    private fun confirm(title: String) = press(dialog(title), "Yes")

    @Test
    fun settingsPageListsTheTemplatesValuesAndApplyReconfigures() {
        // With the file deleted, opening the page must write it again, and the table then lists
        // the seven placeholder names of the written file.
        Files.delete(this.configFile)
        val settings = this.openSettings()
        assertTrue(Files.exists(this.configFile))
        val table = this.table(settings)
        assertEquals(listOf("oAuthUser", "oAuthUrl", "oAuthPassword", "jiraUser", "jiraUrl", "jiraPassword", "jiraCookieFile"),
                this.keys(table))

        // A filter renamed in the file on disk must appear in the filter box after Apply, which
        // shows that Apply reads the file again.
        Files.writeString(this.configFile, Files.readString(this.configFile).replace("Bereit zum Review", "Zum Review bereit"))
        // Row 3 is jiraUser in the order above, so this username must reach both the credential
        // store and the plug-in's userId.
        onEdt { table.model.setValueAt("alice", 3, 1) }
        press(settings, "Apply")
        waitUntil { this.plugin.userId == "alice" }
        assertEquals("alice", CortCredentialManager.getInstance(this.project).retrieveCredential("jiraUser"))
        assertEquals(7, PluginConfigurationManager.getInstance(this.project).current.userConfigKeys.size)
        val filters = onEdt { find<ComboBox<*>>(this.ide.frame) { true }.let { c -> (0 until c.itemCount).map { c.getItemAt(it) } } }
        assertEquals(listOf("Zum Review bereit", "Meine Reviews"), filters)
    }

    @Test
    fun resetTemplateAllValuesAndUnusedEntries() {
        // "<cortConfig/>" has no placeholders, so the stored key oldKey is the only row.
        PluginConfigurationManager.getInstance(this.project).current.userConfigKeys = mutableListOf("oldKey")
        this.storeValues("bob", "bob123")
        Files.writeString(this.configFile, "<cortConfig/>")
        val settings = this.openSettings()
        val table = this.table(settings)
        assertEquals(listOf("oldKey"), this.keys(table))

        press(settings, "Reset template")
        this.confirm("Reset CoRT Template")
        // Eight rows are the seven template keys plus oldKey. The file must then match the bundled
        // default text exactly.
        waitUntil { table.rowCount == 8 }
        val template = javaClass.getResourceAsStream("/config/default-cort-config.xml")!!.readAllBytes().decodeToString()
        assertEquals(template, Files.readString(this.configFile))

        press(settings, "Remove unused entries")
        this.confirm("Remove Unused CoRT Entries")
        // Removing the keys that the template does not use leaves seven rows.
        waitUntil { table.rowCount == 7 }
        assertFalse("oldKey" in this.keys(table))

        press(settings, "Reset all values")
        this.confirm("Reset All CoRT Values")
        waitUntil { (0 until table.rowCount).all { table.model.getValueAt(it, 1) == null } }
    }

    @Test
    fun testConnectionWritesAndVerifiesTheSessionCookie() {
        this.storeValues("alice", "alice123")
        press(this.openSettings(), "Test connection")
        assertTrue(message("CoRT Jira Connection").startsWith("Jira connection successful"))
        assertTrue(Files.readString(this.cookieFile).startsWith("JSESSIONID="))
    }

    @Test
    fun failedAutomaticLoginOffersTheManualLoginWhoseSessionCookieIsUsed() {
        // With an empty password, the automatic login at start-up fails. The frame is closed and
        // reopened so that start-up runs with these values.
        this.storeValues("alice", "")
        PluginConfigurationManager.getInstance(this.project).current.enableIdeBrowserAutoLogin = true
        onEdt { this.ide.frame.dispatchEvent(WindowEvent(this.ide.frame, WindowEvent.WINDOW_CLOSING)) }
        this.ide = IdeHost.open(this.folder)
        waitUntil { findAll<JLabel>(this.ide.frame) { "Jira username/password are missing" in it.text }.isNotEmpty() }
        // Correct values are stored before the manual login, whose verified session must then be
        // written to the cookie file.
        this.storeValues("alice", "alice123")
        press(this.ide.frame, "Manual Login")

        val manualLogin = dialog("CoRT Manual Jira Login")
        waitUntil { findAll<JEditorPane>(manualLogin) { "Log in" in it.text }.isNotEmpty() }
        press(manualLogin, "Use session cookie")
        assertTrue(message("CoRT Manual Jira Login").endsWith("Jira session verified."))
        assertTrue(Files.readString(this.cookieFile).startsWith("JSESSIONID="))
    }

    @Test
    fun jiraCallAnsweredWithTheLoginPageLogsInAgainAndIsRepeated() {
        this.logInAs("alice", "alice123")
        // The stale session cookie is what sends the search to a login page. The call must still
        // return both tickets and leave a new cookie behind.
        Files.writeString(this.cookieFile, "JSESSIONID=expired\n")
        val tickets = this.plugin.ticketConnector.getTicketsForFilter("Bereit zum Review")
        assertEquals(listOf("PRJ-1", "PRJ-2"), tickets.map { it.id })
        assertFalse("expired" in Files.readString(this.cookieFile))
    }

}
