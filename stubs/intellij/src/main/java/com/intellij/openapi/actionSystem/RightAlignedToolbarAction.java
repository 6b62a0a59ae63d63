// Stand-in for the IntelliJ Platform: marks a toolbar action that sits at the right end of its toolbar.
package com.intellij.openapi.actionSystem;

public interface RightAlignedToolbarAction {
}
