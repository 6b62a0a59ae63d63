// Stand-in for the IntelliJ Platform: a file or folder of the local file system.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;

public class VirtualFile {
    private final Path path;

    public VirtualFile(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    /** The absolute path with '/' as separator. */
    public String getPath() {
        return this.path.toString().replace(File.separatorChar, '/');
    }

    public String getName() {
        return this.path.getFileName().toString();
    }

    public VirtualFile getParent() {
        Path parent = this.path.getParent();
        return parent == null ? null : new VirtualFile(parent);
    }

    public Path toNioPath() {
        return this.path;
    }

    public VirtualFileSystem getFileSystem() {
        return VirtualFileSystem.LOCAL;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VirtualFile file && file.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }
}
