// Stand-in for the IntelliJ Platform: message dialogs as option panes, always shown on the event thread.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.function.IntSupplier;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Every method here ignores its project argument: the option panes are parented on the active
 * window rather than on the project's frame, as the platform does.
 */
public final class Messages {
    public static final int YES = 0;
    public static final int NO = 1;

    private Messages() {
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
        return onEventThread(() -> JOptionPane.showConfirmDialog(DialogWrapper.activeWindow(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon) == JOptionPane.YES_OPTION ? YES : NO);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        show(message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoMessage(Project project, String message, String title) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarningDialog(Project project, String message, String title) {
        show(message, title, JOptionPane.WARNING_MESSAGE);
    }

    private static void show(String message, String title, int type) {
        onEventThread(() -> {
            JOptionPane.showMessageDialog(DialogWrapper.activeWindow(), message, title, type);
            return 0;
        });
    }

    private static int onEventThread(IntSupplier dialog) {
        int[] result = new int[1];
        ApplicationManager.getApplication().invokeAndWait(() -> result[0] = dialog.getAsInt());
        return result[0];
    }
}
