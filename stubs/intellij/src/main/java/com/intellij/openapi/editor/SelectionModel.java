// Stand-in for the IntelliJ Platform: the selection of an editor.
package com.intellij.openapi.editor;

import javax.swing.text.JTextComponent;

public class SelectionModel {
    private final JTextComponent text;

    SelectionModel(JTextComponent text) {
        this.text = text;
    }

    /** The selected text, or null when nothing is selected. */
    public String getSelectedText() {
        return this.text.getSelectedText();
    }
}
