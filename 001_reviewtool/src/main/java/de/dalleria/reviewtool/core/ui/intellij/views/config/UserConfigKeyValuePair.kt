package de.dalleria.reviewtool.core.ui.intellij.views.config

/**
 * Simple POJO representing a user defined key/value pair.
 */
data class UserConfigKeyValuePair(val key: String, var value: String? = null)
