// Stand-in for the IntelliJ Platform: a list cell renderer that shows a text for each value.
package com.intellij.ui;

import java.awt.Component;
import java.util.function.Function;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
    protected SimpleListCellRenderer() {
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /** A renderer showing the text of each value, and nullText for null. */
    public static <T> SimpleListCellRenderer<T> create(String nullText, Function<T, String> textOf) {
        return new SimpleListCellRenderer<>() {
            @Override
            protected String textOf(T value) {
                return value == null ? nullText : textOf.apply(value);
            }
        };
    }

    protected abstract String textOf(T value);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected,
            boolean hasFocus) {
        this.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        this.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        this.setText(this.textOf(value));
        return this;
    }
}
