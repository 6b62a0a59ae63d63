// Stand-in for the IntelliJ Platform: an action that stays usable while indexing.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
    public DumbAwareAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }
}
