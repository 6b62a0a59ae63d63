// Stand-in for the IntelliJ Platform: how an action shows: text, icon, enabled and visible.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
    private String text;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    public String getText() {
        return this.text;
    }

    /**
     * Keeps the text as given; the platform's setText also takes a mnemonic marker out of it and
     * tells property listeners.
     */
    public void setText(String text) {
        this.text = text;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabledAndVisible(boolean enabledAndVisible) {
        this.enabled = enabledAndVisible;
        this.visible = enabledAndVisible;
    }
}
