package de.dalleria.reviewtool.core.ui.intellij.views.config

/**
 * A key-value pair with additional properties marking if the key is still valid.
 */
data class UserConfigKeyValuePair(
    val key: String,
    var value: String? = null,
    var existsInCurrentConfig: Boolean = true)
