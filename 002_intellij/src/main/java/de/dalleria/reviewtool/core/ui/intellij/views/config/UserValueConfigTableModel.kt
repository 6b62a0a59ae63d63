package de.dalleria.reviewtool.core.ui.intellij.views.config

import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import java.util.Locale
import javax.swing.table.AbstractTableModel

/**
 * `TableModel` holding the user config key-value pairs.
 */
class UserValueConfigTableModel : AbstractTableModel() {

    companion object {
        const val NUMBER_OF_COLUMNS = 2
        const val COLUMN_KEY = 0
        const val COLUMN_VALUE = 1
    }

    /**
     * The key-value pairs to ask for values for in the panel.
     */
    private val tableEntryPair = mutableListOf<UserConfigKeyValuePair>()

    override fun getRowCount(): Int = tableEntryPair.size

    override fun getColumnCount(): Int = NUMBER_OF_COLUMNS

    override fun getColumnName(column: Int): String {
        return when (column) {
            COLUMN_KEY -> "Parameter"
            COLUMN_VALUE -> "Wert"
            else -> throw IllegalArgumentException("Invalid column: $column")
        }
    }

    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columnIndex == COLUMN_VALUE

    override fun getValueAt(rowIndex: Int, columnIndex: Int): String? {
        return when (columnIndex) {
            COLUMN_KEY -> tableEntryPair[rowIndex].key
            COLUMN_VALUE -> tableEntryPair[rowIndex].value
            else -> throw IllegalArgumentException("Invalid column: $columnIndex")
        }
    }

    /**
     * Only the value column accepts edits, and only String values. Anything else throws.
     */
    override fun setValueAt(aValue: Any, rowIndex: Int, columnIndex: Int) {
        val kvPair = tableEntryPair[rowIndex]
        if (columnIndex == COLUMN_VALUE) {
            if (aValue is String) {
                kvPair.value = aValue
                fireTableCellUpdated(rowIndex, columnIndex)
            } else {
                throw IllegalArgumentException("Value is not of type String: $aValue")
            }
        } else {
            throw IllegalArgumentException("Column is not editable: $columnIndex")
        }
    }

    /**
     * Takes user config keys, sets the value if there is one in the user config
     * and sets the `existsInCurrentConfig` flag accordingly: `true` if `configKeys` contains the key, else `false`.
     *
     * @param configKeys        current `Set` of USER_VALUE config keys
     * @param keysToKeep        `Set` of further USER_VALUE keys to add to the table
     * @param credentialManager manager to get the user values for the given keys
     */
    fun handleConfigKeys(configKeys: Set<String>, keysToKeep: Set<String>, credentialManager: CortCredentialManager) {
        (configKeys + keysToKeep)
            .filter { existingKeysDoesNotIncludeKey(it) }
            .map { UserConfigKeyValuePair(it) }
            .forEach { tableEntryPair.add(it) }

        // This runs over every row, not just the new ones, so rows from earlier calls get their
        // flag recomputed. A stored credential overwrites the row value, while a missing one
        // leaves it unchanged.
        tableEntryPair.forEach {
            it.existsInCurrentConfig = configKeys.contains(it.key)

            val userValue = credentialManager.retrieveCredential(it.key)
            if (userValue != null) {
                it.value = userValue
            }
        }

        // Keys in the current config sort first because false orders before true. Keys then sort
        // case-insensitively in descending order, e.g. current a and b with legacy c give b, a, c.
        val comparator = compareBy<UserConfigKeyValuePair> {
            !it.existsInCurrentConfig
        }.thenByDescending {
            it.key.lowercase(Locale.getDefault())
        }

        tableEntryPair.sortWith(comparator)

        // Sorting reorders rows, so a full data-changed event is needed rather than per-cell
        // updates.
        fireTableDataChanged()
    }

    /**
     * This keeps repeated calls from adding a second row for a key already shown.
     */
    private fun existingKeysDoesNotIncludeKey(key: String): Boolean = tableEntryPair.none { it.key == key }

    /**
     * Stores all user values with the given credential manager.
     *
     * @param credentialManager the manager to store the user values in
     */
    fun storeUserValues(credentialManager: CortCredentialManager) {
        // Every row is stored, including legacy keys and null values.
        tableEntryPair.forEach {
            credentialManager.storeCredential(it.key, it.value)
        }
    }

    /**
     * Returns the key stored in the entry at the given row.
     *
     * @param row index to get the key for
     * @return the found key, e.g. USER_NAME
     */
    fun getKeyAtPosition(row: Int): String {
        return tableEntryPair[row].key
    }

    /**
     * Checks if the key at the specified row number is present in the current cort-config file.
     * If it isn't present, it is most likely an old key, which is not used anymore.
     *
     * @param row index to check the key of
     * @return true if the key doesn't exist in the current config file
     */
    fun isLegacyKey(row: Int): Boolean = !tableEntryPair[row].existsInCurrentConfig

    /**
     * Checks if any entry in this table model is flagged to be not part of the current cort-config.xml.
     */
    fun hasLegacyEntries() = tableEntryPair.any { !it.existsInCurrentConfig }

    /**
     * Returns the number of entries which do not match the current cort-config.xml.
     */
    val legacyEntryCount get() = tableEntryPair.count { !it.existsInCurrentConfig }

    /**
     * Removes all entries which do not match the current cort config.
     * Keys which not appear in the current cort config file are not used anymore, so they will be removed.
     */
    fun removeLegacyEntries() {
        // The event fires only when at least one row was removed.
        if (tableEntryPair.removeAll { !it.existsInCurrentConfig }) {
            fireTableDataChanged()
        }
    }

    /**
     * Clears all values and returns whether any value was set before.
     */
    fun resetAllValues(): Boolean {
        // This only clears in-memory values. Nothing reaches the credential manager until
        // storeUserValues runs.
        var hasChanges = false
        tableEntryPair.forEach {
            if (it.value != null) {
                it.value = null
                hasChanges = true
            }
        }
        if (hasChanges) {
            fireTableDataChanged()
        }
        return hasChanges
    }

    val allKeys: List<String> get() = tableEntryPair.map { it.key }
}
