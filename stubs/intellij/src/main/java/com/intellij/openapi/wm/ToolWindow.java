// Stand-in for the IntelliJ Platform: a tool window with a title and its contents (the host shows them as tabs).
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public class ToolWindow {
    private final ContentManager contentManager = new ContentManager();
    private String title;

    public ToolWindow(String id) {
        this.title = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentManager getContentManager() {
        return this.contentManager;
    }

    /** The stand-in always shows its tool windows docked; the runnable runs at once. */
    public void setType(ToolWindowType type, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
