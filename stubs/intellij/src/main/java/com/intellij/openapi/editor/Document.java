// Stand-in for the IntelliJ Platform: the live text of a file, shared by its editor's text area.
package com.intellij.openapi.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class Document extends PlainDocument {
    public Document(String text) {
        try {
            this.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getLineCount() {
        return this.getDefaultRootElement().getElementCount();
    }
}
