package de.dalleria.reviewtool.model.remarks;

import java.util.Objects;

/**
 * Where a remark refers to: a path relative to the project (with '/') and a line (0 when none).
 * Positions are values: equal kind, path and line mean equal positions.
 */
public abstract class Position {

    private final String path;
    private final int line;

    Position(String path, int line) {
        this.path = path;
        this.line = line;
    }

    /**
     * @return the path relative to the project, null for a global position.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * @return the file's name alone (without folders), null for a global position.
     */
    public String getShortFileName() {
        return this.path == null ? null : this.path.substring(this.path.lastIndexOf('/') + 1);
    }

    public int getLine() {
        return this.line;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == this.getClass()
                && Objects.equals(((Position) other).path, this.path) && ((Position) other).line == this.line;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getClass(), this.path, this.line);
    }

    @Override
    public String toString() {
        return this.path == null ? "global" : this.line > 0 ? this.path + ", " + this.line : this.path;
    }
}
