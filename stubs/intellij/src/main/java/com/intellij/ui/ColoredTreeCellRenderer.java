// Stand-in for the IntelliJ Platform: a tree cell renderer that subclasses fill with an icon and text fragments.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Unlike IntelliJ's class, which extends SimpleColoredComponent, this stub is a
 * DefaultTreeCellRenderer that shows the appended fragments as HTML.
 */
public abstract class ColoredTreeCellRenderer extends DefaultTreeCellRenderer {
    private final StringBuilder html = new StringBuilder();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        this.setIcon(null);
        this.html.setLength(0);
        this.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        this.setText("<html>" + this.html + "</html>");
        return this;
    }

    protected abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus);

    public void append(String fragment) {
        this.html.append(SimpleTextAttributes.REGULAR_ATTRIBUTES.toHtml(fragment));
    }
}
