// Stand-in for the IntelliJ Platform: a component with a state, which the project reads from and writes to the
// .idea/ file that the component's @State names.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
