// Stand-in for the IntelliJ Platform: the indicator of a background task, shown in the status bar while it runs.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * One static panel holds the rows of every running task from all projects, and the host must place
 * it itself, where the platform shows a task's progress in the status bar of its project's window.
 */
public class BackgroundableProcessIndicator extends ProgressIndicator {
    private static final JPanel STATUS_BAR = new JPanel(new GridLayout(0, 1));

    private final Task.Backgroundable task;
    private final JPanel row = new JPanel(new BorderLayout(6, 0));
    private final JLabel label = new JLabel();
    private final JProgressBar bar = new JProgressBar(0, 1000);
    private final Timer refresh = new Timer(200, e -> this.refresh());

    public BackgroundableProcessIndicator(Task.Backgroundable task) {
        this.task = task;
        this.row.add(this.label, BorderLayout.CENTER);
        this.row.add(this.bar, BorderLayout.WEST);
        if (task.isCancellable()) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> this.cancel());
            this.row.add(cancel, BorderLayout.EAST);
        }
    }

    /** The panel in which running tasks show their progress; the host places it in its window. */
    public static JPanel statusBar() {
        return STATUS_BAR;
    }

    @Override
    public void start() {
        SwingUtilities.invokeLater(() -> {
            this.refresh();
            STATUS_BAR.add(this.row);
            STATUS_BAR.revalidate();
            this.refresh.start();
        });
    }

    @Override
    public void stop() {
        SwingUtilities.invokeLater(() -> {
            this.refresh.stop();
            STATUS_BAR.remove(this.row);
            STATUS_BAR.revalidate();
            STATUS_BAR.repaint();
        });
    }

    private void refresh() {
        this.label.setText(String.join("  ", this.task.getTitle(), this.getText(), this.getText2()));
        this.bar.setIndeterminate(this.isIndeterminate());
        this.bar.setValue((int) (this.getFraction() * 1000));
    }
}
