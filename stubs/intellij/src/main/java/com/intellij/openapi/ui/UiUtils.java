// Stand-in for the IntelliJ Platform: keyboard actions of components.
package com.intellij.openapi.ui;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class UiUtils {
    private UiUtils() {
    }

    /** Runs the action when one of the keys is pressed while the component has the focus. */
    public static void addKeyboardAction(JComponent component, KeyStroke[] keyStrokes, Consumer<ActionEvent> action) {
        for (KeyStroke keyStroke : keyStrokes) {
            component.registerKeyboardAction(action::accept, keyStroke, JComponent.WHEN_FOCUSED);
        }
    }
}
