// Stand-in for the IntelliJ Platform: the local file system, the only one the stand-in has.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VirtualFileSystem {
    static final VirtualFileSystem LOCAL = new VirtualFileSystem();

    private VirtualFileSystem() {
    }

    public Path getNioPath(VirtualFile file) {
        return file.toNioPath();
    }
}
