// Stand-in for the IntelliJ Platform: layers of highlighters.
package com.intellij.openapi.editor.markup;

public final class HighlighterLayer {
    public static final int WARNING = 4000;

    private HighlighterLayer() {
    }
}
