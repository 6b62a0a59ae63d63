// Stand-in for the IntelliJ Platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

public final class TreeUtil {
    private TreeUtil() {
    }

    /**
     * Expands every node, rows that expanding adds in turn, once the events queued so far have run (so that a model
     * reload queued before does not collapse the tree again).
     */
    public static void expandAll(JTree tree) {
        SwingUtilities.invokeLater(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        });
    }
}
