// Stand-in for the IntelliJ Platform: the notification groups that plugin.xml declares.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    private NotificationGroupManager() {
    }

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    /** The declared group of the id, or null. */
    public NotificationGroup getNotificationGroup(String id) {
        return this.groups.get(id);
    }

    /** Declares a group; the host calls it for each group of plugin.xml. */
    public void registerGroup(String id) {
        this.groups.put(id, new NotificationGroup());
    }
}
