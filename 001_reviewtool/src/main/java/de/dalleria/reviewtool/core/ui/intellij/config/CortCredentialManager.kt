package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project

/**
 * Retriever and storer for user credentials using the `PasswordSafe`.
 *
 * There is only one instance of this service for each project.
 *
 * @see PasswordSafe
 */
class CortCredentialManager private constructor(project: Project) {

    /**
     * The project name is part of every service name, so credentials stored for one project are
     * not found when looking them up under another project.
     */
    private val systemNameCredential = "CoRT4IJ - " + project.name
    private val passwordSafe: PasswordSafe = PasswordSafe.instance

    companion object {
        /**
         * @param project The project for which the `CortCredentialManager`
         * should be retrieved
         *
         * @return The `CortCredentialManager` instance for the given `project`.
         */
        fun getInstance(project: Project): CortCredentialManager = project.getService(CortCredentialManager::class.java)
    }

    /**
     * Creates a new `CredentialAttributes` for the given username.
     *
     * @param key Name for which the credentials should be stored/retrieved.
     *
     * @return The `CredentialAttributes` for this username.
     */
    private fun createCredentialAttributes(key: String): CredentialAttributes {
        // Changing the prefix or how the key is combined makes passwords stored earlier
        // unreachable, because lookups would use a different service name.
        return CredentialAttributes(generateServiceName(systemNameCredential, key))
    }

    /**
     * Stores the credential for the given username in the `PasswordSafe`.
     *
     * @param key Name for which the password should be stored.
     * @param value Password to be stored.
     */
    fun storeCredential(key: String, value: String?) {
        val attr = createCredentialAttributes(key)
        // The key doubles as the user name of the stored credentials.
        val credentials = Credentials(key, value)
        this.passwordSafe[attr] = credentials
    }

    /**
     * Retrieves the password for the given credential name in the `PasswordSafe`.
     *
     * @param key Name for which the password should be retrieved.
     *
     * @return Password for this credential name or `null` if no password was stored before.
     */
    fun retrieveCredential(key: String): String? {
        val credentialAttributes = createCredentialAttributes(key)
        // Gives null both when no entry exists and when the stored entry has no password.
        return passwordSafe.get(credentialAttributes)?.passwordAsString
    }

    /**
     * Retrieves multiple credentials from the password safe.
     *
     * @param keys The keys for which the passwords should be retrieved
     * @return Map of each key to its password, or `null` if none was stored for it
     */
    fun retrieveCredentials(keys: Collection<String>): Map<String, String?> =
            keys.associateWith(::retrieveCredential)

}
