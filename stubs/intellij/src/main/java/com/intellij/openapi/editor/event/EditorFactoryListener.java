// Stand-in for the IntelliJ Platform: hears of the editors that open.
package com.intellij.openapi.editor.event;

public interface EditorFactoryListener {
    void editorCreated(EditorFactoryEvent event);
}
