// Stand-in for the IntelliJ Platform: the highlighters of a document.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.text.BadLocationException;

public class MarkupModel {
    private final Document document;
    private final List<RangeHighlighter> highlighters = new CopyOnWriteArrayList<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    public MarkupModel(Document document) {
        this.document = document;
    }

    /** A highlighter at the start of the 0-based line; it moves with edits. */
    public RangeHighlighter addLineHighlighter(int line, int layer, TextAttributes attributes) {
        int offset = this.document.getDefaultRootElement().getElement(line).getStartOffset();
        try {
            RangeHighlighter highlighter = new RangeHighlighter(this, this.document.createPosition(offset));
            this.highlighters.add(highlighter);
            this.changed();
            return highlighter;
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeHighlighter(RangeHighlighter highlighter) {
        if (this.highlighters.remove(highlighter)) {
            this.changed();
        }
    }

    public RangeHighlighter[] getAllHighlighters() {
        return this.highlighters.toArray(new RangeHighlighter[0]);
    }

    /** The listener runs after each change of the highlighters or their icons. */
    public void addChangeListener(Runnable listener) {
        this.changeListeners.add(listener);
    }

    void changed() {
        this.changeListeners.forEach(Runnable::run);
    }
}
