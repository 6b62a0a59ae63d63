// Stand-in for the IntelliJ Platform: re-highlights the open editors, which here means repainting them and their gutters.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

public final class DaemonCodeAnalyzer {
    private final Project project;

    private DaemonCodeAnalyzer(Project project) {
        this.project = project;
    }

    public static DaemonCodeAnalyzer getInstance(Project project) {
        return new DaemonCodeAnalyzer(project);
    }

    public void restart() {
        FileEditorManager.getInstance(this.project).getComponent().repaint();
    }
}
