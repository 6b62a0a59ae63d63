// Stand-in for the IntelliJ Platform: speed search on trees.
package com.intellij.ui;

import com.intellij.ui.speedSearch.SpeedSearchSupply;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public final class TreeUIHelper {
    private static final TreeUIHelper INSTANCE = new TreeUIHelper();

    private TreeUIHelper() {
    }

    public static TreeUIHelper getInstance() {
        return INSTANCE;
    }

    /** Typing into the tree selects the first shown node whose text holds what was typed. */
    public void installTreeSpeedSearch(JTree tree) {
        new SpeedSearchSupply(tree) {
            @Override
            protected void selectFirstMatch() {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    TreePath path = tree.getPathForRow(row);
                    if (this.matches(String.valueOf(path.getLastPathComponent()))) {
                        tree.setSelectionPath(path);
                        tree.scrollPathToVisible(path);
                        return;
                    }
                }
            }
        };
    }
}
