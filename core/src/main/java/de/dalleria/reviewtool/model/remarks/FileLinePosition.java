package de.dalleria.reviewtool.model.remarks;

/**
 * A remark on a line of a file (lines count from 1).
 */
public class FileLinePosition extends Position {

    public FileLinePosition(String path, int line) {
        super(path, line);
    }
}
