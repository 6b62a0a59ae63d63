// Stand-in for the IntelliJ Platform: how a tool window is shown.
package com.intellij.openapi.wm;

public enum ToolWindowType {
    DOCKED
}
