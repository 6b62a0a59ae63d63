// Stand-in for the IntelliJ Platform: tells its listeners about the editors that open.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();

    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();

    private EditorFactory() {
    }

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    /** The listener hears of each editor opened from now on, as long as the application runs. */
    public void addEditorFactoryListener(EditorFactoryListener listener, Disposable parentDisposable) {
        this.listeners.add(listener);
    }

    /** Tells the listeners that the editor has opened. */
    public void editorCreated(Editor editor) {
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener listener : this.listeners) {
            listener.editorCreated(event);
        }
    }
}
