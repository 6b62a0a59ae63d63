/*
 * Builds the CoRT settings page: a read-only config file path with a template reset button, a Jira
 * auto-login checkbox with test and manual login buttons, and a table of user-specific values
 * whose keys come from the loaded CoRT config. reset() fills the page from
 * PluginConfigurationManager and the config file, and createSettings() turns it back into
 * ProjectSettings while writing table values through the credential manager. The public isModified
 * flag is raised by checkbox clicks, value edits and the table and template actions, and is
 * cleared by reset() or by the caller after applying.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.config

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import de.dalleria.reviewtool.config.ConfigurationInterpreter
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.config.JiraIdeAutoLoginService
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import de.dalleria.reviewtool.core.ui.intellij.config.ProjectSettings
import org.jdesktop.swingx.VerticalLayout
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.event.TableModelEvent

class CortConfigPanel(private val project: Project) : JPanel(BorderLayout()) {

    /**
     * Read by the settings dialog to decide whether Apply is needed; reset() and
     * CortConfigurable.apply set it back to false.
     */
    var isModified: Boolean = false

    private val configFileLocationField = JBTextField()
    private val resetConfigTemplateButton = JButton("Reset template")
    private val ideAutoLoginCheckbox = JCheckBox("Enable automatic Jira login using IDE browser")
    private val testConnectionButton = JButton("Test connection")
    private val manualLoginButton = JButton("Manual login")
    private val tableModel = UserValueConfigTableModel()
    private val configTable = JBTable(this.tableModel)

    private val credentialManager = CortCredentialManager.getInstance(this.project)
    private val configManager = PluginConfigurationManager.getInstance(this.project)

    init {
        // All components are created as field initializers, so the layout is built here before any
        // data is loaded; reset() fills in the values later.
        this.add(this.buildConfigPage())
    }

    private fun buildConfigPage(): JPanel {
        val pagePanel = JPanel(BorderLayout())

        val topPanel = JPanel(VerticalLayout())
        topPanel.add(JBLabel("Settings for the CoRT code review tool"))
        this.initConfigFileSection(topPanel)
        this.initAutoLoginSection(topPanel)
        pagePanel.add(topPanel, BorderLayout.NORTH)
        pagePanel.add(this.createTablePanel(), BorderLayout.CENTER)

        return pagePanel
    }

    private fun initConfigFileSection(jPanel: JPanel) {
        // The path is only displayed; it changes solely through the reset-template button or
        // reset().
        this.configFileLocationField.isEditable = false
        this.configFileLocationField.columns = 1
        this.configFileLocationField.toolTipText = "Project-local CoRT config in .idea/cort-config.xml"

        this.resetConfigTemplateButton.addActionListener {
            val result = Messages.showYesNoDialog(
                this.project,
                "Reset .idea/cort-config.xml to the default CoRT template? Existing file contents will be overwritten.",
                "Reset CoRT Template",
                Messages.getWarningIcon(),
            )

            // Answering no or closing the dialog leaves both the file and the panel untouched.
            if (result == Messages.YES) {
                val defaultConfigPath = this.configManager.resetDefaultConfigTemplate()
                // A null path means the template could not be written, so only an error is shown
                // and the panel keeps its previous state.
                if (defaultConfigPath == null) {
                    Messages.showErrorDialog(
                        this.project,
                        "The default CoRT config template could not be reset in the project .idea directory.",
                        "Reset CoRT Template Failed",
                    )
                } else {
                    // After a successful reset the table keys are reloaded from the new file,
                    // passing the keys stored in the current settings as the keys to keep.
                    this.isModified = true
                    this.configFileLocationField.text = defaultConfigPath
                    this.populateTableFromConfigFile(
                        defaultConfigPath,
                        this.configManager.current.userConfigKeys.toSet(),
                    )
                }
            }
        }

        val configFilePanel = JPanel(BorderLayout())
        configFilePanel.add(JBLabel("CoRT template for settings: "), BorderLayout.WEST)
        configFilePanel.add(this.configFileLocationField, BorderLayout.CENTER)
        configFilePanel.add(this.resetConfigTemplateButton, BorderLayout.EAST)
        jPanel.add(configFilePanel)
    }

    private fun initAutoLoginSection(jPanel: JPanel) {
        // Only the checkbox affects the saved settings; the test and manual login buttons act
        // immediately and never mark the panel modified.
        this.ideAutoLoginCheckbox.addActionListener {
            this.isModified = true
        }
        this.testConnectionButton.addActionListener {
            this.runAutoLoginTest()
        }
        this.manualLoginButton.addActionListener {
            this.openManualLogin()
        }

        val autoLoginPanel = JPanel(BorderLayout())
        autoLoginPanel.add(this.ideAutoLoginCheckbox, BorderLayout.CENTER)
        val buttonPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 6, 0))
        buttonPanel.add(this.manualLoginButton)
        buttonPanel.add(this.testConnectionButton)
        autoLoginPanel.add(buttonPanel, BorderLayout.EAST)
        jPanel.add(autoLoginPanel)
    }

    private fun runAutoLoginTest() {
        // Table values are stored through the credential manager before the connection test
        // starts.
        this.tableModel.storeUserValues(this.credentialManager)
        // The callback answers each of the three LoginResult outcomes with a dialog; Canceled is
        // matched by equality without is, so it is a single object rather than a type.
        JiraIdeAutoLoginService.getInstance(this.project).startTestConnection { result ->
            when (result) {
                is JiraIdeAutoLoginService.LoginResult.Success -> Messages.showInfoMessage(
                    this.project,
                    result.message,
                    "CoRT Jira Connection",
                )

                is JiraIdeAutoLoginService.LoginResult.Failed -> Messages.showErrorDialog(
                    this.project,
                    result.message,
                    "CoRT Jira Connection Failed",
                )

                JiraIdeAutoLoginService.LoginResult.Canceled -> Messages.showInfoMessage(
                    this.project,
                    "The Jira login test was canceled.",
                    "CoRT Jira Connection",
                )
            }
        }
    }

    private fun openManualLogin() {
        // Table values are stored first, in the same way as for the connection test.
        this.tableModel.storeUserValues(this.credentialManager)
        JiraIdeAutoLoginService.getInstance(this.project).openManualLoginDialog()
    }

    private fun createTablePanel(): JPanel {
        this.configTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        this.configTable.setStriped(true)
        this.configTable.tableHeader.isReorderingAllowed = false
        // One renderer instance serves both the key and the value column.
        val rowStateRenderer = UserConfigPasswordCellRenderer()
        this.configTable.columnModel.getColumn(UserValueConfigTableModel.COLUMN_KEY).cellRenderer = rowStateRenderer
        this.configTable.columnModel.getColumn(UserValueConfigTableModel.COLUMN_VALUE).cellRenderer = rowStateRenderer
        this.tableModel.addTableModelListener {
            // Only cell edits in the value column count. Inserts, deletes and whole-table updates
            // from loading do not mark the panel modified.
            if (it.type == TableModelEvent.UPDATE && it.column == UserValueConfigTableModel.COLUMN_VALUE) {
                this.isModified = true
            }
        }

        val decorator = ToolbarDecorator.createDecorator(this.configTable)
        // Rows cannot be added, removed or reordered by hand; the row set follows the config keys
        // and the two extra actions below.
        decorator.disableAddAction()
        decorator.disableRemoveAction()
        decorator.disableUpDownActions()
        decorator.setToolbarPosition(ActionToolbarPosition.BOTTOM)
        val resetAllValuesAction = object : DumbAwareAction(
            "Reset all values",
            "Clear all values in the table",
            AllIcons.Actions.Rollback,
        ), RightAlignedToolbarAction {
            override fun actionPerformed(e: AnActionEvent) {
                this@CortConfigPanel.resetAllValuesWithConfirmation()
            }

            override fun update(e: AnActionEvent) {
                // Re-evaluated by the toolbar, so the action is disabled whenever the table has no
                // rows.
                e.presentation.isEnabled = this@CortConfigPanel.tableModel.rowCount > 0
            }
        }
        val removeUnusedEntriesAction = object : DumbAwareAction(
            "Remove unused entries",
            "Remove entries not present in the current CoRT config",
            AllIcons.Actions.GC,
        ), RightAlignedToolbarAction {
            override fun actionPerformed(e: AnActionEvent) {
                this@CortConfigPanel.removeUnusedEntriesWithConfirmation()
            }

            override fun update(e: AnActionEvent) {
                // Enabled only while the model reports entries whose keys are not in the current
                // config.
                e.presentation.isEnabled = this@CortConfigPanel.tableModel.hasLegacyEntries()
            }
        }
        decorator.addExtraActions(
            resetAllValuesAction,
            removeUnusedEntriesAction,
        )
        return decorator.createPanel()
    }

    private fun populateTableFromConfigFile(configFileLocation: String?, keysToKeep: Set<String>) {
        // A null or blank location leaves the table exactly as it is.
        if (configFileLocation.isNullOrBlank()) {
            return
        }

        // Any failure while loading or reading the config, including non-Exception throwables, is
        // logged and yields an empty key set, and handleConfigKeys still runs with that empty set.
        val configKeys = try {
            val loadedConfig =
                ConfigurationInterpreter.load(configFileLocation)
            ConfigurationInterpreter().getUserSpecificParamNames(loadedConfig)
        } catch (e: Throwable) {
            LOG.error("Error configuring CoRT.", e)
            setOf()
        }

        this.tableModel.handleConfigKeys(
            configKeys,
            keysToKeep,
            this.credentialManager,
        )
    }

    private fun removeUnusedEntriesWithConfirmation() {
        val unusedEntryCount = this.tableModel.legacyEntryCount
        // With nothing to remove no dialog is shown and nothing changes.
        if (unusedEntryCount <= 0) {
            return
        }

        // For example a count of 1 gives "Remove 1 unused entry ...", while 3 gives "Remove 3
        // unused entries ...".
        val entryWord = if (unusedEntryCount == 1) "entry" else "entries"
        val result = Messages.showYesNoDialog(
            this.project,
            "Remove $unusedEntryCount unused $entryWord that are not present in the current CoRT config?",
            "Remove Unused CoRT Entries",
            Messages.getWarningIcon(),
        )

        if (result == Messages.YES) {
            this.tableModel.removeLegacyEntries()
            this.isModified = true
        }
    }

    private fun resetAllValuesWithConfirmation() {
        if (this.tableModel.rowCount <= 0) {
            return
        }

        val result = Messages.showYesNoDialog(
            this.project,
            "Reset all values in the CoRT settings table? This will clear every value.",
            "Reset All CoRT Values",
            Messages.getWarningIcon(),
        )

        // resetAllValues reports whether anything was cleared, and only then is the panel marked
        // modified.
        if (result == Messages.YES && this.tableModel.resetAllValues()) {
            this.isModified = true
        }
    }

    fun reset() {
        // Resolving may create the default config file when none exists; a null result shows an
        // empty path and skips loading the table.
        val configFileLocation = this.configManager.resolveConfigFileLocationOrCreateDefault()
        val currentSettings = this.configManager.current

        this.configFileLocationField.text = configFileLocation ?: ""
        this.ideAutoLoginCheckbox.isSelected = currentSettings.enableIdeBrowserAutoLogin
        this.populateTableFromConfigFile(configFileLocation, currentSettings.userConfigKeys.toSet())
        // Cleared last so that model events fired while loading cannot leave the freshly loaded
        // page marked modified.
        this.isModified = false
    }

    fun createSettings(): ProjectSettings {
        val ret = ProjectSettings.create()
        // The location is resolved again instead of taken from the text field, and a null result
        // is stored as an empty string.
        ret.configFileLocation = this.configManager.resolveConfigFileLocationOrCreateDefault() ?: ""
        ret.enableIdeBrowserAutoLogin = this.ideAutoLoginCheckbox.isSelected
        // The key list is copied into the settings before the values are written through the
        // credential manager.
        ret.userConfigKeys = this.tableModel.allKeys.toMutableList()
        this.tableModel.storeUserValues(this.credentialManager)
        return ret
    }

    companion object {

        private val LOG = Logger.getInstance(CortConfigPanel::class.java)
    }
}
