// Stand-in for the IntelliJ Platform: the project, editor and presentation an action is updated or performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Project project;
    private final Editor editor;
    private final Presentation presentation;

    public AnActionEvent(Project project, Editor editor, Presentation presentation) {
        this.project = project;
        this.editor = editor;
        this.presentation = presentation;
    }

    public Project getProject() {
        return this.project;
    }

    public Presentation getPresentation() {
        return this.presentation;
    }

    /** The editor for CommonDataKeys.EDITOR (null outside an editor); null for other keys. */
    @SuppressWarnings("unchecked")
    public <T> T getData(DataKey<T> key) {
        return key == CommonDataKeys.EDITOR ? (T) this.editor : null;
    }
}
