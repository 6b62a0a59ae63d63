package de.dalleria.reviewtool.core.ui.intellij.views.config

import java.awt.Component
import java.util.Locale
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * Cell renderer to adapt the table according to the property set (e.g. mask passwords).
 */
class UserConfigPasswordCellRenderer : DefaultTableCellRenderer() {

    override fun getTableCellRendererComponent(
        table: JTable,
        value: Any?,
        isSelected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ): Component {
        // Assumes the table's model is UserValueConfigTableModel; any other model throws
        // ClassCastException.
        val tableModel = table.model as UserValueConfigTableModel

        if (value != null) {

            val currentKey = tableModel.getKeyAtPosition(row)
            // Any key containing "pass" in any letter case is masked, for example "svnPassword".
            if (currentKey.toLowerCase(Locale.getDefault()).contains("pass")) {
                val maskedValue = StringBuilder()
                for (currentValueStep in value.toString().indices) {
                    maskedValue.append("*")

                    // The check comes after the append. Values up to 26 characters get one
                    // asterisk each, and longer values get exactly 27.
                    if (currentValueStep > MAX_LENGTH) {
                        break
                    }
                }

                // For passwords, show only a masked value whose length is capped near MAX_LENGTH.

                return super.getTableCellRendererComponent(table, maskedValue.toString(), isSelected, hasFocus, row, column)
            }
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    }

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Upper limit for masked string lengths.
         */
        private const val MAX_LENGTH = 25
    }
}
