// Stand-in for the IntelliJ Platform: a modal dialog with a center panel and a button for each of its actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.dsl.builder.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    private static final int MINIMUM_WIDTH = 450;
    private static final int MINIMUM_HEIGHT = 250;
    /** Bounds of closed dialogs by their dimension service key, so a dialog opens again where it was left. */
    private static final Map<String, Rectangle> BOUNDS = new HashMap<>();

    private final JDialog dialog = new JDialog(activeWindow(), Dialog.ModalityType.APPLICATION_MODAL);
    private final Action okAction = new DialogWrapperAction("OK") {
        @Override
        protected void doAction(ActionEvent e) {
            DialogWrapper.this.doOKAction();
        }
    };
    private final Action cancelAction = new DialogWrapperAction("Cancel") {
        @Override
        protected void doAction(ActionEvent e) {
            DialogWrapper.this.doCancelAction();
        }
    };
    private JComponent centerPanel;
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean disposed;

    /**
     * The project argument is ignored, while the platform class uses it to find the dialog's
     * parent; this stub always parents the dialog on the window that was active when the dialog
     * field was built.
     */
    public DialogWrapper(Project project) {
        this(true);
    }

    /**
     * canBeParent is ignored.
     */
    public DialogWrapper(boolean canBeParent) {
        this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                DialogWrapper.this.doCancelAction();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                JComponent focused = DialogWrapper.this.getPreferredFocusedComponent();
                if (focused != null) {
                    focused.requestFocusInWindow();
                }
            }
        });
        this.dialog.getRootPane().registerKeyboardAction(e -> this.doCancelAction(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** Builds the dialog: the center panel above a row of buttons for the actions, OK being the default. */
    protected void init() {
        this.centerPanel = this.createCenterPanel();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : this.createActions()) {
            JButton button = new JButton(action);
            buttons.add(button);
            if (action == this.okAction) {
                this.dialog.getRootPane().setDefaultButton(button);
            }
        }
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (this.centerPanel != null) {
            content.add(this.centerPanel, BorderLayout.CENTER);
        }
        content.add(buttons, BorderLayout.SOUTH);
        this.dialog.setContentPane(content);
        this.dialog.pack();
        // A packed dialog is widened to at least 450 by 250 pixels, a floor that the platform
        // class does not set.
        this.dialog.setSize(Math.max(this.dialog.getWidth(), MINIMUM_WIDTH), Math.max(this.dialog.getHeight(), MINIMUM_HEIGHT));
    }

    protected abstract JComponent createCenterPanel();

    protected Action[] createActions() {
        return new Action[] {this.getOKAction(), this.getCancelAction()};
    }

    public Action getOKAction() {
        return this.okAction;
    }

    public Action getCancelAction() {
        return this.cancelAction;
    }

    public void setCancelButtonText(String text) {
        this.cancelAction.putValue(Action.NAME, text);
    }

    public String getTitle() {
        return this.dialog.getTitle();
    }

    public void setTitle(String title) {
        this.dialog.setTitle(title);
    }

    public boolean isResizable() {
        return this.dialog.isResizable();
    }

    public void setResizable(boolean resizable) {
        this.dialog.setResizable(resizable);
    }

    protected String getDimensionServiceKey() {
        return null;
    }

    /** The component the DSL panel marked as focused, if the center panel is one. */
    public JComponent getPreferredFocusedComponent() {
        return this.centerPanel instanceof DialogPanel panel ? panel.getPreferredFocusedComponent() : null;
    }

    /** Shows the dialog and returns when it is closed. */
    public void show() {
        String key = this.getDimensionServiceKey();
        Rectangle bounds = key == null ? null : BOUNDS.get(key);
        if (bounds != null) {
            this.dialog.setBounds(bounds);
        } else {
            this.dialog.setLocationRelativeTo(this.dialog.getOwner());
        }
        this.dialog.setVisible(true);
    }

    public boolean showAndGet() {
        this.show();
        return this.exitCode == OK_EXIT_CODE;
    }

    /** Applies the DSL panel's bindings, then closes with OK. */
    protected void doOKAction() {
        // The platform class closes only while the OK action is enabled; here a direct call closes
        // with OK whatever that action's state is.
        if (this.centerPanel instanceof DialogPanel panel) {
            panel.apply();
        }
        this.close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        this.close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        this.dispose();
    }

    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        // Bounds are kept only in the static map for the life of the process, whereas the
        // platform's dimension service keeps them across restarts.
        String key = this.getDimensionServiceKey();
        if (key != null) {
            BOUNDS.put(key, this.dialog.getBounds());
        }
        this.dialog.dispose();
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    public void clickDefaultButton() {
        JButton button = this.dialog.getRootPane().getDefaultButton();
        if (button != null) {
            button.doClick();
        }
    }

    static Window activeWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public abstract static class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            this.doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }
}
