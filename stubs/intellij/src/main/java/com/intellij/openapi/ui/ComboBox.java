// Stand-in for the IntelliJ Platform: a combo box.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }
}
