/*
 * Keeps the project's ProjectSettings for IntelliJ's persistence, which writes the value from
 * getState to cort-userconfig.xml under the name CoRT4IJ and passes saved values back through
 * loadState; until then, the defaults from ProjectSettings.create are held.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * Persistent state component for project wide settings.
 */
@State(
        name = "CoRT4IJ", storages = [Storage("cort-userconfig.xml")]
)
class ProjectConfigurationState(private val project: Project) : PersistentStateComponent<ProjectSettings> {

    companion object {
        private val LOG = Logger.getInstance(ProjectConfigurationState::class.java)

        private fun defaultProjectSettings(): ProjectSettings = ProjectSettings.create()
    }

    /**
     * The configurations for this project.
     */
    private var projectSettings = defaultProjectSettings()

    override fun getState(): ProjectSettings = this.projectSettings

    override fun loadState(state: ProjectSettings) {
        // The given object itself is kept, so getState later returns that same instance.
        this.projectSettings = state
    }

}
