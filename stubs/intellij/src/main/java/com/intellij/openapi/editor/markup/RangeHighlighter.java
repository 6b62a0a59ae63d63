// Stand-in for the IntelliJ Platform: a highlighter of a document, which can carry a gutter icon.
package com.intellij.openapi.editor.markup;

import javax.swing.text.Position;

public class RangeHighlighter {
    private final MarkupModel markupModel;
    private final Position start;
    private volatile GutterIconRenderer gutterIconRenderer;

    RangeHighlighter(MarkupModel markupModel, Position start) {
        this.markupModel = markupModel;
        this.start = start;
    }

    public int getStartOffset() {
        return this.start.getOffset();
    }

    public GutterIconRenderer getGutterIconRenderer() {
        return this.gutterIconRenderer;
    }

    public void setGutterIconRenderer(GutterIconRenderer gutterIconRenderer) {
        this.gutterIconRenderer = gutterIconRenderer;
        this.markupModel.changed();
    }
}
