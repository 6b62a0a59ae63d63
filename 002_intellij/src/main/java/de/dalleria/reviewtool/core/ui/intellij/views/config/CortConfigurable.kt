/*
 * Hooks the CoRT settings page into the IDE settings dialog, delegating change tracking, reset and
 * value collection to CortConfigPanel and storing the result in PluginConfigurationManager.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.config

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import javax.swing.JComponent

class CortConfigurable(project: Project) : Configurable {

    private val reviewPluginInstance: ReviewPlugin = ReviewPlugin.getInstance(project)
    private val configPanel = CortConfigPanel(project)
    private val configManager = PluginConfigurationManager.getInstance(project)

    override fun getDisplayName(): String {
        return "CoRT"
    }

    override fun createComponent(): JComponent {
        // The panel is filled from the stored settings before it is first shown.
        this.reset()
        return this.configPanel
    }

    override fun isModified(): Boolean {
        return this.configPanel.isModified
    }

    override fun apply() {
        // The new settings are stored and the modified flag cleared before the plugin is
        // reconfigured.
        this.configManager.current = this.configPanel.createSettings()
        this.configPanel.isModified = false
        this.reviewPluginInstance.reconfigure()
    }

    override fun reset() {
        this.configPanel.reset()
    }
}
