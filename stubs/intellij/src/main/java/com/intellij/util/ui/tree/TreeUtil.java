// Stand-in for the IntelliJ Platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
    private TreeUtil() {
    }

    /** Expands every node, rows that expanding adds in turn. */
    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }
}
