package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.project.Project

class PluginConfigurationManager private constructor(private val project: Project) {

    companion object {
        fun getInstance(project: Project): PluginConfigurationManager {
            return project.getService(PluginConfigurationManager::class.java)
        }
    }

    /**
     * Returns the stored instance itself, not a copy, so edits to it take effect even before
     * current is set.
     */
    var current: ProjectSettings
        get() = projectConfigurationState().state
        set(settings) = projectConfigurationState().loadState(settings)

    private fun projectConfigurationState(): ProjectConfigurationState {
        return project.getService(ProjectConfigurationState::class.java)
    }

    /**
     * Ensures that a default CoRT config file exists and is configured.
     *
     * @return Absolute path to effective config file, or null if config-file creation failed.
     */
    fun resolveConfigFileLocationOrCreateDefault(): String? {
        val settings = current
        // If the file cannot be created, this returns null and the stored location stays
        // unchanged.
        val defaultLocation = ProjectConfigTemplateManager.ensureCortConfigFile(project) ?: return null
        // Writes back only when the path differs, which keeps an unchanged path from being stored
        // again.
        if (settings.configFileLocation != defaultLocation) {
            settings.configFileLocation = defaultLocation
            current = settings
        }
        return defaultLocation
    }

    /**
     * Overwrites the config file with defaults and stores it as the current config location.
     *
     * @return Absolute path to reset config file, or null if reset failed.
     */
    fun resetDefaultConfigTemplate(): String? {
        // The file is reset before the settings are read, so a failed reset leaves them untouched.
        val defaultLocation = ProjectConfigTemplateManager.resetDefaultConfigFile(project) ?: return null
        val settings = current
        settings.configFileLocation = defaultLocation
        current = settings
        return defaultLocation
    }

}
