// Stand-in for the IntelliJ Platform: the icon and tooltip a highlighter shows in the gutter.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
    public abstract Icon getIcon();

    public String getTooltipText() {
        return null;
    }

    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
