// Stand-in for the IntelliJ Platform: a notification, shown in a bar at the top of the IDE window until it expires.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Notification {
    private static final JPanel BAR = new JPanel(new GridLayout(0, 1));

    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<NotificationAction> actions = new ArrayList<>();
    private final JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * Package-private, so only NotificationGroup makes these; the platform's public constructor
     * also takes a group id, which is not kept here.
     */
    Notification(String title, String content, NotificationType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    /** The bar that shows the notifications; the host places it in its window. */
    public static JPanel bar() {
        return BAR;
    }

    public Notification addAction(NotificationAction action) {
        this.actions.add(action);
        return this;
    }

    /** Shows the notification with a button for each action and one that closes it. */
    public void notify(Project project) {
        SwingUtilities.invokeLater(() -> {
            String icon = this.type == NotificationType.INFORMATION ? "OptionPane.informationIcon"
                    : this.type == NotificationType.WARNING ? "OptionPane.warningIcon" : "OptionPane.errorIcon";
            this.row.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));
            this.row.add(new JLabel("<html><b>" + this.title + "</b><br/>" + this.content + "</html>", UIManager.getIcon(icon),
                    JLabel.LEFT));
            for (NotificationAction action : this.actions) {
                JButton button = new JButton(action.text);
                button.addActionListener(e -> action.actionPerformed(new AnActionEvent(project, null, new Presentation()), this));
                this.row.add(button);
            }
            JButton close = new JButton("Close");
            close.addActionListener(e -> this.expire());
            this.row.add(close);
            BAR.add(this.row);
            BAR.revalidate();
        });
    }

    public void expire() {
        SwingUtilities.invokeLater(() -> {
            BAR.remove(this.row);
            BAR.revalidate();
            BAR.repaint();
        });
    }
}
