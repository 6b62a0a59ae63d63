// Stand-in for the IntelliJ Platform: the caret of an editor.
package com.intellij.openapi.editor;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class CaretModel {
    private final JTextComponent text;

    CaretModel(JTextComponent text) {
        this.text = text;
    }

    public LogicalPosition getLogicalPosition() {
        int offset = this.text.getCaretPosition();
        Element lines = this.text.getDocument().getDefaultRootElement();
        int line = lines.getElementIndex(offset);
        // The column counts characters from the line start, a tab as one; the platform's logical
        // column widens tabs to the tab size.
        return new LogicalPosition(line, offset - lines.getElement(line).getStartOffset());
    }
}
