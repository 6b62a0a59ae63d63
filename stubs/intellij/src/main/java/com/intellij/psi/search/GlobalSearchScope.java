// Stand-in for the IntelliJ Platform: where to search for files; the stand-in searches the project folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class GlobalSearchScope {
    final Project project;

    private GlobalSearchScope(Project project) {
        this.project = project;
    }

    public static GlobalSearchScope everythingScope(Project project) {
        return new GlobalSearchScope(project);
    }
}
