package de.dalleria.reviewtool.model.remarks;

/**
 * A remark on a whole file.
 */
public class FilePosition extends Position {

    public FilePosition(String path) {
        super(path, 0);
    }
}
