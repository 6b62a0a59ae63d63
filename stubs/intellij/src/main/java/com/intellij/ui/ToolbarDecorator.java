// Stand-in for the IntelliJ Platform: a panel with a list or table and a toolbar of extra actions.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

public final class ToolbarDecorator {
    private final JComponent component;
    private final List<AnAction> actions = new ArrayList<>();
    private ActionToolbarPosition position = ActionToolbarPosition.TOP;

    private ToolbarDecorator(JComponent component) {
        this.component = component;
    }

    public static ToolbarDecorator createDecorator(JTable table) {
        return new ToolbarDecorator(table);
    }

    public static ToolbarDecorator createDecorator(JList<?> list) {
        return new ToolbarDecorator(list);
    }

    /** The stand-in's toolbar has no add action of its own. */
    public ToolbarDecorator disableAddAction() {
        return this;
    }

    /** The stand-in's toolbar has no remove action of its own. */
    public ToolbarDecorator disableRemoveAction() {
        return this;
    }

    /** The stand-in's toolbar has no move actions of its own. */
    public ToolbarDecorator disableUpDownActions() {
        return this;
    }

    public ToolbarDecorator setToolbarPosition(ActionToolbarPosition position) {
        this.position = position;
        return this;
    }

    public ToolbarDecorator addExtraAction(AnAction action) {
        this.actions.add(action);
        return this;
    }

    public ToolbarDecorator addExtraActions(AnAction... actions) {
        this.actions.addAll(List.of(actions));
        return this;
    }

    /**
     * The component in a scroll pane with the toolbar above or below it; right-aligned actions sit at the toolbar's
     * right end. While the panel shows, each action's update decides twice a second whether its button is enabled.
     */
    public JPanel createPanel() {
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        Map<AnAction, JButton> buttons = new LinkedHashMap<>();
        for (AnAction action : this.actions) {
            Presentation presentation = action.getTemplatePresentation();
            JButton button = presentation.getIcon() == null ? new JButton(presentation.getText()) : new JButton(presentation.getIcon());
            button.setToolTipText(presentation.getText());
            button.addActionListener(e -> action.actionPerformed(new AnActionEvent(null, null, presentation)));
            (action instanceof RightAlignedToolbarAction ? right : left).add(button);
            buttons.put(action, button);
        }
        Runnable update = () -> buttons.forEach((action, button) -> {
            AnActionEvent event = new AnActionEvent(null, null, action.getTemplatePresentation());
            action.update(event);
            button.setEnabled(event.getPresentation().isEnabled());
            button.setVisible(event.getPresentation().isVisible());
        });
        JPanel toolbar = new JPanel(new BorderLayout());
        toolbar.add(left, BorderLayout.WEST);
        toolbar.add(right, BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, this.position == ActionToolbarPosition.BOTTOM ? BorderLayout.SOUTH : BorderLayout.NORTH);
        panel.add(new JScrollPane(this.component), BorderLayout.CENTER);
        Timer timer = new Timer(500, e -> update.run());
        panel.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                if (panel.isShowing()) {
                    update.run();
                    timer.start();
                } else {
                    timer.stop();
                }
            }
        });
        return panel;
    }
}
