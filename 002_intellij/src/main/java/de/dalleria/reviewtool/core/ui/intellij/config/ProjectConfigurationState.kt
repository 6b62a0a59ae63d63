/*
 * Holds the project's ProjectSettings for the IDE's persistence, stored under the name CoRT4IJ in
 * cort-userconfig.xml. getState hands out the live object and loadState replaces it whole.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@State(
    name = "CoRT4IJ",
    storages = [
        Storage("cort-userconfig.xml"),
    ]
)
class ProjectConfigurationState(
    private val project: Project,
) : PersistentStateComponent<ProjectSettings> {

    /**
     * Built by ProjectSettings.create, so a project without stored state has empty strings, not
     * nulls.
     */
    private var projectSettings: ProjectSettings = defaultProjectSettings()

    override fun getState(): ProjectSettings {
        return projectSettings
    }

    override fun loadState(state: ProjectSettings) {
        projectSettings = state
    }

    companion object {
        private fun defaultProjectSettings(): ProjectSettings {
            return ProjectSettings.create()
        }

    }
}
