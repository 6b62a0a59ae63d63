// Stand-in for the IntelliJ Platform: names of password safe entries.
package com.intellij.credentialStore

/** The name of a password safe entry for a key of a subsystem. */
fun generateServiceName(subsystem: String, key: String): String = "$subsystem - $key"
