// Stand-in for the IntelliJ Platform: a radio button.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
    public JBRadioButton() {
    }
}
