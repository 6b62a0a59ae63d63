// Stand-in for the IntelliJ Platform: something that can be disposed.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
