// Stand-in for the IntelliJ Platform: a list cell renderer that subclasses fill with styled text fragments.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Unlike IntelliJ's class, which extends SimpleColoredComponent and paints its fragments, this
 * stub is a JLabel that shows the appended fragments as escaped HTML.
 */
public abstract class ColoredListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
    private final StringBuilder html = new StringBuilder();

    protected ColoredListCellRenderer() {
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected,
            boolean hasFocus) {
        this.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        this.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        this.setFont(list.getFont().deriveFont(Font.PLAIN));
        this.setIcon(null);
        this.html.setLength(0);
        this.customizeCellRenderer(list, value, index, selected, hasFocus);
        this.setText("<html>" + this.html + "</html>");
        return this;
    }

    protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected,
            boolean hasFocus);

    public void append(String fragment) {
        this.append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String fragment, SimpleTextAttributes attributes) {
        this.html.append(attributes.toHtml(fragment));
    }
}
