// Stand-in for the IntelliJ Platform: the style of a fragment of a colored renderer's text.
package com.intellij.ui;

public final class SimpleTextAttributes {
    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(false);
    public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(true);

    private final boolean bold;

    private SimpleTextAttributes(boolean bold) {
        this.bold = bold;
    }

    /** The fragment as HTML in this style. */
    String toHtml(String fragment) {
        String escaped = fragment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return this.bold ? "<b>" + escaped + "</b>" : escaped;
    }
}
