// Stand-in for the IntelliJ Platform: the tabs of a tool window.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

public class ContentManager {
    private final ContentFactory factory = new ContentFactory();
    private final List<Content> contents = new ArrayList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public ContentFactory getFactory() {
        return this.factory;
    }

    public void addContent(Content content) {
        if (!this.contents.contains(content)) {
            this.contents.add(content);
            this.changeListeners.forEach(Runnable::run);
        }
    }

    /** Removes the tab; the content itself stays as it is (nothing is disposed), so it can be added again. */
    public boolean removeContent(Content content, boolean dispose) {
        boolean removed = this.contents.remove(content);
        if (removed) {
            this.changeListeners.forEach(Runnable::run);
        }
        return removed;
    }

    public Content[] getContents() {
        return this.contents.toArray(new Content[0]);
    }

    /** The listener runs after each added or removed tab. */
    public void addChangeListener(Runnable listener) {
        this.changeListeners.add(listener);
    }
}
