package de.dalleria.reviewtool.model;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.dalleria.reviewtool.model.remarks.FileLinePosition;
import de.dalleria.reviewtool.model.remarks.FilePosition;
import de.dalleria.reviewtool.model.remarks.GlobalPosition;
import de.dalleria.reviewtool.model.remarks.Position;

/**
 * Turns files into remark positions relative to the registered project roots.
 */
public final class PositionTransformer {

    private static final List<Path> ROOTS = new CopyOnWriteArrayList<>();

    private PositionTransformer() {
    }

    public static void addRoot(File root) {
        final Path path = normalize(root);
        if (!ROOTS.contains(path)) {
            ROOTS.add(path);
        }
    }

    /**
     * @return the file's path relative to the first root that holds it ('/' separated), with the line
     *         when it is above 0; a global position when no root holds the file.
     */
    public static Position toPosition(File file, int line) {
        final Path path = normalize(file);
        for (final Path root : ROOTS) {
            if (path.startsWith(root) && !path.equals(root)) {
                final String relative = root.relativize(path).toString().replace(File.separatorChar, '/');
                return line > 0 ? new FileLinePosition(relative, line) : new FilePosition(relative);
            }
        }
        return new GlobalPosition();
    }

    private static Path normalize(File file) {
        return file.toPath().toAbsolutePath().normalize();
    }
}
