// Stand-in for the IntelliJ Platform: finds files by name, by walking the project folder.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class FilenameIndex {
    private static final Set<String> SKIPPED = Set.of(".idea", ".git", "target");

    private FilenameIndex() {
    }

    /** The files of the project folder with this name, leaving out the .idea, .git and target folders. */
    public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
        // Each call walks the disk under the project's base path instead of reading an index;
        // libraries are not searched, and the SKIPPED folders are left out whatever the project
        // excludes.
        Path root = Path.of(scope.project.getBasePath());
        List<VirtualFile> found = new ArrayList<>();
        try {
            Files.walkFileTree(root, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) {
                    return !dir.equals(root) && SKIPPED.contains(dir.getFileName().toString())
                            ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
                    if (file.getFileName().toString().equals(name)) {
                        found.add(new VirtualFile(file));
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException e) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
