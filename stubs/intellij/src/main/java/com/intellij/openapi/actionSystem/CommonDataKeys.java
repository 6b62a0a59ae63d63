// Stand-in for the IntelliJ Platform: the data keys actions read.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;

public final class CommonDataKeys {
    public static final DataKey<Editor> EDITOR = DataKey.create("editor");

    private CommonDataKeys() {
    }
}
