package de.dalleria.reviewtool.core.ui.intellij.views.config

import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import javax.swing.table.AbstractTableModel

/**
 * Table holding all user editable fields of the current configuration.
 */
class UserValueConfigTableModel : AbstractTableModel() {
    /**
     * List of key/value pairs specified by the user.
     */
    private val kvPairs: MutableList<UserConfigKeyValuePair> = ArrayList()

    override fun getRowCount(): Int {
        return kvPairs.size
    }

    override fun getColumnCount(): Int {
        return NUMBER_OF_COLUMNS
    }

    override fun getColumnName(column: Int): String {
        return when (column) {
            COLUMN_KEY -> "Parameter"
            COLUMN_VALUE -> "Wert"
            else -> throw IllegalArgumentException("Invalid column: $column")
        }
    }

    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
        return columnIndex == COLUMN_VALUE
    }

    override fun getValueAt(rowIndex: Int, columnIndex: Int): String? {
        return when (columnIndex) {
            COLUMN_KEY -> kvPairs[rowIndex].key
            COLUMN_VALUE -> kvPairs[rowIndex].value
            else -> throw IllegalArgumentException("Invalid column: $columnIndex")
        }
    }

    override fun setValueAt(aValue: Any, rowIndex: Int, columnIndex: Int) {
        val kvPair = kvPairs[rowIndex]

        if (columnIndex == COLUMN_VALUE) {
            if (aValue is String) {
                kvPair.value = aValue
                // This cell-update event is what the panel's listener uses to set its modified
                // flag.
                fireTableCellUpdated(rowIndex, columnIndex)
            } else {
                // Only String values are accepted; an editor producing another type throws here.
                throw IllegalArgumentException("Value is not of type String: $aValue")
            }
        } else {
            throw IllegalArgumentException("Column is not editable: $columnIndex")
        }
    }

    /**
     * Prepare table model for updated config keys by removing obsolete entries and filling new data. All existing
     * entries will be reloaded from credential manager.
     *
     * @param configKeys Keys for the table model which should be displayed.
     */
    fun handleConfigKeys(configKeys: Set<String>, credentialManager: CortCredentialManager) {
        // Remove first all keys, which are no longer required.
        kvPairs.removeIf { existingKV -> !configKeys.contains(existingKV.key) }

        // Add missing key names.
        configKeys.stream().filter { s -> existingKeysDoesNotIncludeKey(s) }.map { key ->
            UserConfigKeyValuePair(
                key
            )
        }.forEach { e -> kvPairs.add(e) }

        // Update potentially changed values.
        for (kvPair in kvPairs) {
            // A stored credential replaces the row's value. When nothing is stored, the current
            // value is kept, including edits not yet saved.
            val s = credentialManager.retrieveCredential(kvPair.key)
            if (s != null) {
                kvPair.value = s
            }
        }

        // Rows may have been removed or appended, so the whole table is refreshed rather than
        // single cells.
        fireTableDataChanged()
    }

    /**
     * Check whether key was already added to the collection.
     *
     * @param s Key name.
     * @return True if key wasn't yet added, otherwise false.
     */
    private fun existingKeysDoesNotIncludeKey(s: String): Boolean {
        // Keys are compared case-sensitively, so "User" and "user" get separate rows. Each check
        // scans all rows.
        return kvPairs.stream().map { obj -> obj.key }.noneMatch { anObject -> s.equals(anObject, ignoreCase = false) }
    }

    /**
     * Store values specified by the user in the credential manager.
     */
    fun storeUserValues(credentialManager: CortCredentialManager) {
        for (pair in kvPairs) {
            // Every row is stored, including rows whose value is still null.
            credentialManager.storeCredential(pair.key, pair.value)
        }
    }

    /**
     * Get key at the corresponding row.
     *
     * @param row 0 based row id.
     * @return Key name at the specified row.
     */
    fun getKeyAtPosition(row: Int): String {
        // The renderer passes view rows, which match model rows only while no sorter or filter is
        // installed.
        return kvPairs[row].key
    }

    companion object {
        const val COLUMN_KEY: Int = 0
        const val COLUMN_VALUE: Int = 1

        const val NUMBER_OF_COLUMNS: Int = 2
    }
}
