// Stand-in for the IntelliJ Platform: an action a notification offers as a button.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction {
    final String text;

    protected NotificationAction(String text) {
        this.text = text;
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
