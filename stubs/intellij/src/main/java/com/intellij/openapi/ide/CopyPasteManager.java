// Stand-in for the IntelliJ Platform: the system clipboard.
package com.intellij.openapi.ide;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

public final class CopyPasteManager {
    private static final CopyPasteManager INSTANCE = new CopyPasteManager();

    private CopyPasteManager() {
    }

    public static CopyPasteManager getInstance() {
        return INSTANCE;
    }

    /** Puts the content on the system clipboard; where there is none (headless, or busy), nothing happens. */
    public void setContents(Transferable content) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
        } catch (HeadlessException | IllegalStateException e) {
            // no clipboard to put it on
        }
    }
}
