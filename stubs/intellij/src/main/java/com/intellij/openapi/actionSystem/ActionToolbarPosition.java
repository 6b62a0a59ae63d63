// Stand-in for the IntelliJ Platform: where a decorator puts its toolbar.
package com.intellij.openapi.actionSystem;

public enum ActionToolbarPosition {
    TOP, BOTTOM
}
