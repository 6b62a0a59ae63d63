// Stand-in for the IntelliJ Platform: a table, optionally with striped rows.
package com.intellij.ui.table;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    private boolean striped;

    public JBTable(TableModel model) {
        super(model);
    }

    @Override
    protected Header createDefaultTableHeader() {
        return new Header(this.columnModel);
    }

    @Override
    public Header getTableHeader() {
        return (Header) super.getTableHeader();
    }

    public void setStriped(boolean striped) {
        this.striped = striped;
        this.repaint();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (this.striped && !this.isRowSelected(row)) {
            // set for every row, as a renderer may keep the background it was given last
            Color background = this.getBackground();
            component.setBackground(row % 2 == 0 ? background : new Color(Math.max(0, background.getRed() - 12),
                    Math.max(0, background.getGreen() - 12), Math.max(0, background.getBlue() - 8)));
        }
        return component;
    }

    /** The table's header, with a getter for reordering that reads as a flag. */
    public static class Header extends JTableHeader {
        Header(TableColumnModel columnModel) {
            super(columnModel);
        }

        public boolean isReorderingAllowed() {
            return this.getReorderingAllowed();
        }
    }
}
