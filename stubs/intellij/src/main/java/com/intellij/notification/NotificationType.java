// Stand-in for the IntelliJ Platform: the kinds of notification.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
