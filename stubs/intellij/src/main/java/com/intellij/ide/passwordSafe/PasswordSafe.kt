// Stand-in for the IntelliJ Platform: the password safe, kept in memory.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe private constructor() {
    private val entries = ConcurrentHashMap<String, Credentials>()

    fun get(attributes: CredentialAttributes): Credentials? = entries[attributes.serviceName]

    /** Null credentials remove the entry. */
    fun set(attributes: CredentialAttributes, credentials: Credentials?) {
        if (credentials == null) entries.remove(attributes.serviceName) else entries[attributes.serviceName] = credentials
    }

    companion object {
        val instance = PasswordSafe()
    }
}
