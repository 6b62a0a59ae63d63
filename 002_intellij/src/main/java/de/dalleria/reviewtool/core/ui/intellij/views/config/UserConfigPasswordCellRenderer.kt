/*
 * Renders cells of a table backed by UserValueConfigTableModel. The value of any row whose key
 * contains "pass" is shown as capped asterisks, and rows whose key is not in the current config
 * are drawn red with a tooltip. Key and legacy flag come from the model by model row, and the
 * default renderer displays the transformed value.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.config

import com.intellij.ui.JBColor
import java.awt.Component
import java.util.Locale
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * A [javax.swing.table.TableCellRenderer] capable of rendering masked string for password entries.
 */
class UserConfigPasswordCellRenderer : DefaultTableCellRenderer() {

    companion object {
        private const val MAX_LENGTH = 25
    }

    override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean,
                                               hasFocus: Boolean, row: Int, column: Int): Component {
        // The cast throws unless the table's model is a UserValueConfigTableModel.
        val model = table.model as UserValueConfigTableModel
        // The view row may differ from the model row once the table is sorted or filtered.
        val modelRow = table.convertRowIndexToModel(row)

        // if its the userValue column on password fields return masked strings
        val transformedValue = if (column == UserValueConfigTableModel.COLUMN_VALUE && value != null) {

            val keyAtPosition = model.getKeyAtPosition(modelRow)
            // Case-insensitive, so keys such as USER_PASSWORD match.
            if (keyAtPosition.lowercase(Locale.getDefault()).contains("pass")) {
                val masked = StringBuilder()

                for (i in 0 until value.toString().length) {
                    masked.append("*")
                    // The break runs after the append, so a 40-character value shows 27 asterisks
                    // (i = 0..26).
                    if (i > MAX_LENGTH) break
                }
                masked.toString()

            } else {
                value
            }

        } else {
            value
        }

        // use defaultRenderer to set the transformedValue
        val component = super.getTableCellRendererComponent(table, transformedValue, isSelected, hasFocus, row, column)

        // Setting the foreground only when the row is unselected leaves the selection colour set
        // by super.
        if (!isSelected) {
            foreground = if (model.isLegacyKey(modelRow)) JBColor.RED else table.foreground
        }
        // Resetting to null matters because the same renderer instance paints every cell.
        toolTipText = if (model.isLegacyKey(modelRow)) "This entry is not part of the current cort-config.xml" else null

        return component
    }
}
