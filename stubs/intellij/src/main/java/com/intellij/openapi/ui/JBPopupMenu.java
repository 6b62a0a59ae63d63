// Stand-in for the IntelliJ Platform: a popup menu.
package com.intellij.openapi.ui;

import java.awt.event.MouseEvent;
import javax.swing.JPopupMenu;

public class JBPopupMenu extends JPopupMenu {
    /** Shows the menu where the mouse event happened. */
    public static void showByEvent(MouseEvent event, JPopupMenu menu) {
        menu.show(event.getComponent(), event.getX(), event.getY());
    }
}
