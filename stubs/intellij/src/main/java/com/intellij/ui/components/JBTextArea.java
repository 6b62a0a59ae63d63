// Stand-in for the IntelliJ Platform: a text area.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
    public JBTextArea() {
    }

    public JBTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }
}
