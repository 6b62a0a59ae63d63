/*
 * Mutable per-project settings that the IntelliJ XML serializer writes as tags, with
 * userConfigKeys stored as key elements carrying a value attribute.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

class ProjectSettings {

    @Tag
    var configFileLocation: String? = null

    @Tag
    var enableIdeBrowserAutoLogin = false

    @Tag
    var lastUsedReviewFilter: String? = null

    @Tag
    var lastUsedFixingFilter: String? = null


    @XCollection(propertyElementName = "userConfigKeys", elementName = "key", valueAttributeName = "value")
    var userConfigKeys: MutableList<String> = mutableListOf()


    companion object {
        // Unlike the no-argument constructor, this sets the string fields to empty strings instead
        // of null.
        fun create(): ProjectSettings {
            val ret = ProjectSettings()

            ret.configFileLocation = ""
            ret.enableIdeBrowserAutoLogin = false
            ret.lastUsedFixingFilter = ""
            ret.lastUsedReviewFilter = ""
            ret.userConfigKeys = mutableListOf()

            return ret
        }
    }
}
