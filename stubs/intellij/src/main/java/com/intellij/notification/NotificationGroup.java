// Stand-in for the IntelliJ Platform: a notification group, which makes notifications.
package com.intellij.notification;

public final class NotificationGroup {
    NotificationGroup() {
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(title, content, type);
    }
}
