/*
 * Copies a bundled XML template into the project's settings directory as cort-config.xml and
 * returns the file's absolute path. ensureCortConfigFile writes only when the file is absent,
 * while resetDefaultConfigFile always overwrites it. Both find the directory the same way, create
 * it if needed, and log and return null on any I/O failure or missing template.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

object ProjectConfigTemplateManager {

    private val LOG = Logger.getInstance(ProjectConfigTemplateManager::class.java)

    private const val TEMPLATE_RESOURCE = "/config/default-cort-config.xml"
    private const val IDEA_CORT_SETTINGS_FILENAME = "cort-config.xml"

    fun ensureCortConfigFile(project: Project): String? {
        // Null when the project has neither a workspace file nor a base path, so nothing is
        // written.
        val ideaDir = resolveIdeaDirectory(project) ?: return null
        val configPath = ideaDir.resolve(IDEA_CORT_SETTINGS_FILENAME)
        return runCatching {
            Files.createDirectories(ideaDir)
            // An existing file is left as it is, so edits made to it survive repeated calls.
            if (!Files.exists(configPath)) {
                Files.writeString(configPath, loadTemplate(), StandardCharsets.UTF_8)
            }
            configPath.toAbsolutePath().toString()
        }.onFailure {
            LOG.error("Failed to create default CoRT config in .idea.", it)
        }.getOrNull()
    }

    fun resetDefaultConfigFile(project: Project): String? {
        val ideaDir = resolveIdeaDirectory(project) ?: return null
        val configPath = ideaDir.resolve(IDEA_CORT_SETTINGS_FILENAME)
        return runCatching {
            Files.createDirectories(ideaDir)
            Files.writeString(configPath, loadTemplate(), StandardCharsets.UTF_8)
            configPath.toAbsolutePath().toString()
        }.onFailure {
            LOG.error("Failed to reset default CoRT config in .idea.", it)
        }.getOrNull()
    }

    /**
     * Prefers the folder that holds the workspace file and falls back to basePath plus .idea only
     * when there is no workspace file.
     */
    private fun resolveIdeaDirectory(project: Project): Path? {
        val workspaceFile = project.workspaceFile
        if (workspaceFile != null) {
            return workspaceFile.parent.toNioPath()
        }
        val basePath = project.basePath ?: return null
        return Path.of(basePath, ".idea")
    }

    private fun loadTemplate(): String {
        // The exception thrown here is caught by the callers' runCatching, so a missing resource
        // ends as a logged error and a null path.
        return javaClass.getResourceAsStream(TEMPLATE_RESOURCE)
            ?.bufferedReader(StandardCharsets.UTF_8)
            ?.use { it.readText() }
            ?: throw IllegalStateException("Template resource not found: $TEMPLATE_RESOURCE")
    }

}
