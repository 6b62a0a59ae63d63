// Stand-in for the IntelliJ Platform: the password safe, kept in a file of the stand-in's own in the user's home folder.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

class PasswordSafe private constructor() {
    private val file = Path.of(System.getProperty("user.home"), ".standin-ide", "password-safe.properties")

    /** Service name -> password, read from the file when first used. */
    private val entries: Properties by lazy {
        Properties().also { if (Files.exists(file)) Files.newBufferedReader(file).use(it::load) }
    }

    fun get(attributes: CredentialAttributes): Credentials? =
        entries.getProperty(attributes.serviceName)?.let { Credentials(null, it) }

    /** Null credentials, or a null password, remove the entry; each change is written to the file. */
    @Synchronized
    fun set(attributes: CredentialAttributes, credentials: Credentials?) {
        val password = credentials?.passwordAsString
        if (password == null) entries.remove(attributes.serviceName) else entries.setProperty(attributes.serviceName, password)
        Files.createDirectories(file.parent)
        Files.newBufferedWriter(file).use { entries.store(it, "stand-in IDE password safe") }
    }

    companion object {
        val instance = PasswordSafe()
    }
}
