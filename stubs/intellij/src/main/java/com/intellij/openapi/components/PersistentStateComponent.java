// Stand-in for the IntelliJ Platform: a component with a state (the stand-in keeps it in memory).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
