// Stand-in for the IntelliJ Platform: an action of a menu or toolbar.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction(Icon icon) {
        this.templatePresentation.setIcon(icon);
    }

    public AnAction(String text, String description, Icon icon) {
        this.templatePresentation.setText(text);
        this.templatePresentation.setIcon(icon);
    }

    /** Decides the presentation (enabled, visible) before the action is shown. */
    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    /** The stand-in runs every update on the event thread. */
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    /** The presentation of this action wherever it is shown. */
    public final Presentation getTemplatePresentation() {
        return this.templatePresentation;
    }
}
