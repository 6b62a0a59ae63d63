package de.dalleria.reviewtool.model.remarks;

/**
 * A remark on the ticket as a whole.
 */
public class GlobalPosition extends Position {

    public GlobalPosition() {
        super(null, 0);
    }
}
