// Stand-in for the IntelliJ Platform: a combo box model of the constants of an enum.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;

public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {
    public EnumComboBoxModel(Class<E> enumClass) {
        super(enumClass.getEnumConstants());
    }
}
