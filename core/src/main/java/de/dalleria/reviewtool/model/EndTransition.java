package de.dalleria.reviewtool.model;

/**
 * A way to end a review: the name the user sees, the ticket system's id (null for a pause) and its kind.
 */
public class EndTransition {

    public enum Type {
        OK,
        REJECTION,
        PAUSE,
        UNKNOWN
    }

    private final String nameForUser;
    private final String internalName;
    private final Type type;

    public EndTransition(String nameForUser, String internalName, Type type) {
        this.nameForUser = nameForUser;
        this.internalName = internalName;
        this.type = type;
    }

    public String getNameForUser() {
        return this.nameForUser;
    }

    public String getInternalName() {
        return this.internalName;
    }

    public Type getType() {
        return this.type;
    }
}
