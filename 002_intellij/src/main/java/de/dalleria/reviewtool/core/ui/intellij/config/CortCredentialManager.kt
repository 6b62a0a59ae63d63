package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project

/**
 * Verwaltet die sichere Speicherung von Credentials über den PasswordSafe der IDE.
 */
class CortCredentialManager private constructor(project: Project) {

    /**
     * Ein Schlüsselwert für die id des "Systems", welche die Credentials verwendet. Es wird für die eindeutige
     * Zuordnung und spätere Wiederherstellung verwendet.
     */
    private val systemNameCredential: String

    private val passwordSafe = PasswordSafe.instance

    init {
        // Der Systemname basiert auf dem Projektnamen. Das stellt sicher, dass die gespeicherten Credentials an
        // dasselbe Projekt gekoppelt sind.
        this.systemNameCredential = "CoRT4IJ - " +  project.name
    }

    /**
     * Erstellt CredentialAttributes anhand des Systemnamens 'CoRT4IJ - <Projektname>' und eines keys
     *
     * @param key: String
     * @return CredentialAttributes
     */
    private fun createCredentialAttributes(key: String): CredentialAttributes {
        // The service name combines the system name and the key. The same key in two projects
        // therefore gives separate entries, but two projects with the same name share them.
        return CredentialAttributes(generateServiceName(systemNameCredential, key))
    }

    /**
     * Speichert Credentials sicher mit einer gegebenen ID.
     *
     * @param key Eine eindeutige ID für das Passwort.
     * @param value Die geheimen Daten (z. B. Passwort oder API-Key).
     */
    fun storeCredential(key: String, value: String?) {
        val attr = createCredentialAttributes(key)
        val credentials = Credentials(key, value)
        passwordSafe.set(attr, credentials)
    }

    /**
     * Ruft ein Credential ab.
     *
     * @param key Die ID des abzufragenden Passworts.
     * @return Der gespeicherte geheime Wert, oder `null`.
     */
    fun retrieveCredential(key: String): String? {
        val credentialAttributes = createCredentialAttributes(key)
        val credentials = passwordSafe.get(credentialAttributes)
        return credentials?.getPasswordAsString()
    }

    /**
     * Each key is read separately. Duplicate keys collapse into one map entry, and keys with
     * nothing stored map to null.
     */
    fun retrieveCredentials(keys: Collection<String>): Map<String, String?> =
        keys.associateWith { retrieveCredential(it) }

    companion object {
        /**
         * The private constructor leaves creation to the platform's service container, which
         * yields one instance per project.
         */
        fun getInstance(project: Project): CortCredentialManager {
            return project.getService(CortCredentialManager::class.java)
        }
    }
}
