// Stand-in for the IntelliJ Platform: a place in a file to open an editor at (0-based line, -1 for none).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor {
    private final VirtualFile file;
    private final int line;

    public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
        this.file = file;
        this.line = line;
    }

    public VirtualFile getFile() {
        return this.file;
    }

    public int getLine() {
        return this.line;
    }
}
