// Stand-in for the IntelliJ Platform: makes the tabs of tool windows.
package com.intellij.ui.content;

import javax.swing.JComponent;

public final class ContentFactory {
    ContentFactory() {
    }

    /** A tab showing the component; the stand-in's tabs are never locked. */
    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new Content(component, displayName);
    }
}
