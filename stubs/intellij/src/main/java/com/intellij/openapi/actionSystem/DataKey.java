// Stand-in for the IntelliJ Platform: a key of the data an action event carries.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private DataKey() {
    }

    /** A new key; keys are compared by identity. */
    public static <T> DataKey<T> create(String name) {
        return new DataKey<>();
    }
}
