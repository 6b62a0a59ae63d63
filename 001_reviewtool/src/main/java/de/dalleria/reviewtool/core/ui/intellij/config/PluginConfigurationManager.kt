package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.project.Project

/**
 * System Service as an entry point for accessing the plugin settings.
 */
class PluginConfigurationManager private constructor(private val project: Project) {

    /**
     * @return The [ProjectSettings] object describing the currently selected configuration parts.
     */
    /**
     * @param settings The [ProjectSettings] that should be stored permanently.
     */
    var current: ProjectSettings
        get() = projectConfigurationState().state
        set(settings) = projectConfigurationState().loadState(settings)


    /**
     * The state service is looked up on every access rather than kept in a field, so reads and
     * writes always reach the instance the project currently holds.
     */
    private fun projectConfigurationState(): ProjectConfigurationState {
        return project.getService(ProjectConfigurationState::class.java)
    }

    /**
     * The constructor is private; instances come only from the project's service container via
     * getInstance.
     */
    companion object {
        /**
         * Creates a [PluginConfigurationManager] for the given project.
         *
         * @param project The project for which a [PluginConfigurationManager] should be created.
         *
         * @return a [PluginConfigurationManager] for the given project.
         */
        fun getInstance(project: Project): PluginConfigurationManager = project.getService(PluginConfigurationManager::class.java)
    }
}
