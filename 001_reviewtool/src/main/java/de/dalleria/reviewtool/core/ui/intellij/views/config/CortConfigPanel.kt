package de.dalleria.reviewtool.core.ui.intellij.views.config

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileTypeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.jetbrains.JBRFileDialog
import de.dalleria.reviewtool.config.ConfigurationInterpreter
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.config.ProjectSettings
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import org.jdesktop.swingx.VerticalLayout
import java.awt.BorderLayout
import java.awt.FileDialog
import java.awt.Frame
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.event.TableModelEvent

/**
 * Main CoRT settings panel displayed for the plugin in the settings pane.
 * System settings:
 * - File location with user specific CoRT settings (e.g. CoRT project being reviewed)
 * User specific settings:
 * - List of settings to be entered by the user.
 */
class CortConfigPanel(private val project: Project) : JPanel(BorderLayout()) {
    private val configFileLocationTextField = JBTextField()

    private val browserConfigFileLocationButton = JButton("browse")

    private val tableModel = UserValueConfigTableModel()
    private val configTable = JBTable(tableModel)
    private val credentialManager = CortCredentialManager.getInstance(project)

    private val reviewPlugin: ReviewPlugin = ReviewPlugin.getInstance(project)

    /**
     * Flag which is set to true when settings are modified.
     */
    var isModified: Boolean = false

    init {
        val configPanel = buildConfigPage()
        add(configPanel)
    }

    /**
     * Build layout for main configuration page.
     *
     * @return Main configuration panel.
     */
    private fun buildConfigPage(): JPanel {
        val configPage = JPanel(VerticalLayout())
        configPage.add(JBLabel("Settings for the CoRT code review tool"))

        initFileChooser(configPage)
        initTable(configPage)

        return configPage
    }

    /**
     * Initialize file chooser for the user specific config file.
     *
     * @param configPage Panel which is builded.
     */
    private fun initFileChooser(configPage: JPanel) {
        configFileLocationTextField.addFocusListener(object : FocusAdapter() {
            override fun focusLost(e: FocusEvent) {
                // Leaving the text field reparses the file even if the path is unchanged. The
                // panel is marked modified either way.
                populateTableFromConfigFile(configFileLocationTextField.text)
                isModified = true
            }
        })

        browserConfigFileLocationButton.addActionListener {
            val descriptor: FileChooserDescriptor = FileTypeDescriptor("choose file with CoRT team config", "xml")
            val chosen = FileChooser
                .chooseFile(descriptor, project, ProjectUtil.guessProjectDir(project))
            // A cancelled dialog returns null and leaves both the path and the table untouched.
            if (chosen != null) {
                isModified = true
                val configFile = VfsUtilCore.virtualToIoFile(chosen).absolutePath
                configFileLocationTextField.text = configFile
                populateTableFromConfigFile(configFile)
            }

            val fd = FileDialog(Frame())
            JBRFileDialog.get(fd)
        }

        val configFilePanel = JPanel(BorderLayout())
        configFilePanel.add(JBLabel("File with team config"), BorderLayout.WEST)
        configFilePanel.add(configFileLocationTextField, BorderLayout.CENTER)
        configFilePanel.add(browserConfigFileLocationButton, BorderLayout.EAST)

        configPage.add(configFilePanel)
    }

    /**
     * Initialize table which holds all config settings.
     *
     * @param configPage Panel which is builded.
     */
    private fun initTable(configPage: JPanel) {
        configTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        configTable.setStriped(true)
        configTable.tableHeader.isReorderingAllowed = false

        // Only the value column masks its content. The key column keeps the default renderer,
        // since the masking decision depends on the key.
        configTable.columnModel.getColumn(UserValueConfigTableModel.COLUMN_VALUE).cellRenderer =
            UserConfigPasswordCellRenderer()
        // fireTableDataChanged from handleConfigKeys reports column ALL_COLUMNS, not COLUMN_VALUE.
        // Reloading keys therefore does not mark the panel modified; only a cell edit does.
        tableModel.addTableModelListener { e ->
            if (e.type == TableModelEvent.UPDATE &&
                e.column == UserValueConfigTableModel.COLUMN_VALUE
            ) {
                isModified = true
            }
        }

        // The table is not inside a scroll pane, so its header is not shown automatically and has
        // to be added as its own component.
        configPage.add(configTable.tableHeader, BorderLayout.NORTH)
        configPage.add(configTable)
    }

    /**
     * Populate table with keys/values from the given config file.
     *
     * @param configFileLocation File location.
     */
    internal fun populateTableFromConfigFile(configFileLocation: String?) {
        // A null or blank path keeps the previous rows instead of clearing the table.
        if (configFileLocation.isNullOrBlank()) {
            return
        }
        // A load or parse failure is logged and treated as an empty key set, which removes every
        // row from the table.
        val config = runCatching {
            ConfigurationInterpreter().getUserSpecificParamNames(ConfigurationInterpreter.load(configFileLocation))
        }.onFailure { e ->
            LOG.error("Error configuring CoRT.", e)
        }.getOrElse {
            emptySet()
        }

        tableModel.handleConfigKeys(config, credentialManager)
    }

    /**
     * Adapt panel settings according to the given [ProjectSettings].
     *
     * @param settings New project settings.
     */
    fun setSettings(settings: ProjectSettings) {
        configFileLocationTextField.text = settings.configFileLocation
        // Setting the text in code fires no focus event, so the table is repopulated here
        // explicitly.
        populateTableFromConfigFile(settings.configFileLocation)
    }

    /**
     * Create settings representing the current content of this panel.
     *
     * @return Settings holding all user specific data.
     */
    fun createSettings(): ProjectSettings {
        val ret = ProjectSettings.create()
        ret.configFileLocation = configFileLocationTextField.text
        // Credentials are written to the credential manager here as a side effect. They are not
        // part of the returned ProjectSettings.
        tableModel.storeUserValues(credentialManager)
        return ret
    }

    companion object {
        /**
         * Logger instance for config related errors.
         */
        private val LOG = Logger.getInstance(CortConfigPanel::class.java)
    }
}
