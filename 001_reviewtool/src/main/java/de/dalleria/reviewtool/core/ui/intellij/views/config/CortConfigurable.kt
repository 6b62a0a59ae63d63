package de.dalleria.reviewtool.core.ui.intellij.views.config

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import de.dalleria.reviewtool.core.ui.intellij.config.ProjectSettings
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import javax.swing.JComponent

/**
 * Main entry point for the plugin within the IntelliJ settings.
 */
class CortConfigurable(project: Project) : Configurable {
    /**
     * Instance of the review tool which is informed if configuration data changed.
     */
    private val reviewPluginInstance: ReviewPlugin = ReviewPlugin.getInstance(project)

    /**
     * This panel allows to configure required settings for CoRT.
     */
    private val configPanel = CortConfigPanel(project)

    /**
     * Configuration manager holding the currently active configuration of the plugin. Will be updated if a new config is applied.
     */
    private val configManager: PluginConfigurationManager = PluginConfigurationManager.getInstance(project)

    override fun getDisplayName(): String {
        return "CoRT"
    }

    override fun createComponent(): JComponent {
        // Initialize current state of default panel.
        reset()

        return configPanel
    }

    override fun isModified(): Boolean {
        // Only apply clears this flag; reset leaves it as it is.
        return configPanel.isModified
    }

    override fun apply() {
        // createSettings also stores the credentials, so they are saved before reconfigure runs.
        configManager.current = configPanel.createSettings()

        // Reset modified flag after the settings were applied.
        configPanel.isModified = false
        // Runs after the new settings and credentials are stored, so the plugin reconfigures from
        // the applied state.
        reviewPluginInstance.reconfigure()
    }

    override fun reset() {
        val currentSettings = configManager.current
        configPanel.setSettings(currentSettings)
    }
}
