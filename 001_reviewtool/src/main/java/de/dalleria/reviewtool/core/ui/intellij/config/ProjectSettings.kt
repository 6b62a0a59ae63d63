package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.util.xmlb.annotations.Tag

/**
 * General settings for a given project, e.g. settings that are not read from UI dialogs, but from
 * external configuration files. These are handled by the [ProjectConfigurationState] component.
 */
class ProjectSettings {

    /**
     * The no-argument constructor leaves every field null, as needed for XML deserialization;
     * create() is the way to get empty-string defaults instead.
     */
    companion object {
        /**
         * Creates a ProjectSettings object with default values.
         * @return A default project setting.
         */
        fun create(): ProjectSettings {
            val ret = ProjectSettings()
            ret.configFileLocation = ""
            ret.lastUsedFixingFilter = ""
            ret.lastUsedReviewFilter = ""
            return ret
        }
    }

    /**
     * Location of a config file.
     */
    @Tag
    var configFileLocation: String? = null

    /**
     * Last selected filter for reviews.
     */
    @Tag
    var lastUsedReviewFilter: String? = null

    /**
     * Last selected filter for fixings.
     */
    @Tag
    var lastUsedFixingFilter: String? = null
}
