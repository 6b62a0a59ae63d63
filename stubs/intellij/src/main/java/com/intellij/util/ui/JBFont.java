// Stand-in for the IntelliJ Platform: the fonts of the look and feel.
package com.intellij.util.ui;

import java.awt.Font;
import javax.swing.UIManager;

public class JBFont extends Font {
    private JBFont(Font font) {
        super(font);
    }

    /** The font of labels. */
    public static JBFont regular() {
        return new JBFont(UIManager.getFont("Label.font"));
    }

    public JBFont asItalic() {
        return new JBFont(this.deriveFont(Font.ITALIC));
    }
}
