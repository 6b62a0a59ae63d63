// Stand-in for the IDE: opens a project folder with the plug-in that META-INF/plugin.xml on the class path describes.
package com.intellij.standin.host;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The window shows the notification bar, the project's files (a double click opens one in an editor tab), the editor
 * tabs, the tool windows and the status bar of running tasks; its menus open the settings pages and run the actions.
 * Closing it writes the project services' states.
 */
public final class IdeHost {
    private static final Set<String> HIDDEN_FOLDERS = Set.of(".git", "target");

    private final Document pluginXml;
    private final Project project;
    private final List<AnAction> actions = new ArrayList<>();
    private final List<AnAction> editorPopupActions = new ArrayList<>();
    private final JFrame frame;

    private IdeHost(Path folder, Document pluginXml) {
        this.pluginXml = pluginXml;
        Map<String, String> services = new HashMap<>();
        for (Element service : this.elements(pluginXml.getDocumentElement(), "projectService")) {
            String implementation = service.getAttribute("serviceImplementation");
            String requested = service.getAttribute("serviceInterface");
            services.put(requested.isEmpty() ? implementation : requested, implementation);
        }
        this.project = new Project(folder, services);
        for (Element group : this.elements(pluginXml.getDocumentElement(), "notificationGroup")) {
            NotificationGroupManager.getInstance().registerGroup(group.getAttribute("id"));
        }
        for (Element element : this.elements(pluginXml.getDocumentElement(), "action")) {
            AnAction action = (AnAction) this.create(element.getAttribute("class"));
            if (action.getTemplatePresentation().getText() == null) {
                action.getTemplatePresentation().setText(element.getAttribute("text"));
            }
            this.actions.add(action);
            // Of the add-to-group entries, only EditorPopupMenu is read, and every action also
            // goes into the Tools menu that menuBar builds. The IDE puts an action only in the
            // groups that its entries name.
            if (this.elements(element, "add-to-group").stream().anyMatch(g -> g.getAttribute("group-id").equals("EditorPopupMenu"))) {
                this.editorPopupActions.add(action);
            }
        }
        EditorFactory.getInstance().addEditorFactoryListener(event -> this.installPopupMenu(event.getEditor()), this.project);

        this.frame = new JFrame(this.project.getName() + " - stand-in IDE");
        this.frame.setJMenuBar(this.menuBar());
        JSplitPane editorsAndToolWindows = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                FileEditorManager.getInstance(this.project).getComponent(), this.toolWindows());
        editorsAndToolWindows.setResizeWeight(0.6);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.fileTree(folder)), editorsAndToolWindows);
        main.setDividerLocation(260);
        this.frame.add(Notification.bar(), BorderLayout.NORTH);
        this.frame.add(main, BorderLayout.CENTER);
        this.frame.add(BackgroundableProcessIndicator.statusBar(), BorderLayout.SOUTH);
        this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // States are written only when this window is closing; the IDE also saves them at
                // other times.
                IdeHost.this.project.saveStates();
            }
        });
        this.frame.setSize(1400, 900);
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
        editorsAndToolWindows.setDividerLocation(0.55);
    }

    /** Takes the project folder. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: IdeHost <project folder>");
            System.exit(2);
        }
        open(Path.of(args[0])).frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /** Opens the project folder in a new window with the plug-in of the class path loaded. */
    public static IdeHost open(Path projectFolder) throws Exception {
        Path folder = projectFolder.toAbsolutePath().normalize();
        Document pluginXml;
        try (InputStream in = IdeHost.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
            }
            pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        IdeHost[] host = new IdeHost[1];
        SwingUtilities.invokeAndWait(() -> host[0] = new IdeHost(folder, pluginXml));
        return host[0];
    }

    public Project getProject() {
        return this.project;
    }

    public JFrame getFrame() {
        return this.frame;
    }

    private JMenuBar menuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu settings = new JMenu("Settings");
        for (Element configurable : this.elements(this.pluginXml.getDocumentElement(), "projectConfigurable")) {
            JMenuItem item = new JMenuItem(configurable.getAttribute("displayName") + "...");
            item.addActionListener(e -> this.openSettings(configurable.getAttribute("instance")));
            settings.add(item);
        }
        bar.add(settings);
        JMenu tools = new JMenu("Tools");
        List<Runnable> updates = new ArrayList<>();
        for (AnAction action : this.actions) {
            updates.add(this.addItem(tools, action, () -> FileEditorManager.getInstance(this.project).getSelectedTextEditor()));
        }
        tools.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                updates.forEach(Runnable::run);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        bar.add(tools);
        return bar;
    }

    /** Adds an item for the action; the returned update lets the action decide the item's text, enabled and visible state. */
    private Runnable addItem(Container menu, AnAction action, Supplier<Editor> editor) {
        JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText());
        item.addActionListener(e -> action.actionPerformed(new AnActionEvent(this.project, editor.get(), action.getTemplatePresentation())));
        menu.add(item);
        return () -> {
            AnActionEvent event = new AnActionEvent(this.project, editor.get(), action.getTemplatePresentation());
            action.update(event);
            Presentation presentation = event.getPresentation();
            item.setText(presentation.getText());
            item.setIcon(presentation.getIcon());
            item.setEnabled(presentation.isEnabled());
            item.setVisible(presentation.isVisible());
        };
    }

    /** The editor's popup menu holds the actions of the editor popup group; a right click moves the caret there first. */
    private void installPopupMenu(Editor editor) {
        JPopupMenu popup = new JPopupMenu();
        List<Runnable> updates = new ArrayList<>();
        for (AnAction action : this.editorPopupActions) {
            updates.add(this.addItem(popup, action, () -> editor));
        }
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                updates.forEach(Runnable::run);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        JTextArea text = editor.getContentComponent();
        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                this.showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                this.showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    if (text.getSelectedText() == null) {
                        text.setCaretPosition(text.viewToModel2D(e.getPoint()));
                    }
                    popup.show(text, e.getX(), e.getY());
                }
            }
        });
    }

    /** Each tool window's factory fills it; its contents show as tabs, following their adds and removes. */
    private JComponent toolWindows() {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (Element element : this.elements(this.pluginXml.getDocumentElement(), "toolWindow")) {
            // Each factory runs here, while the window is being built, so every tool window's
            // content exists from startup, whereas the IDE calls createToolWindowContent only when
            // a tool window is first shown.
            ToolWindow toolWindow = new ToolWindow(element.getAttribute("id"));
            ((ToolWindowFactory) this.create(element.getAttribute("factoryClass"))).createToolWindowContent(this.project, toolWindow);
            JTabbedPane tabs = new JTabbedPane();
            ContentManager contentManager = toolWindow.getContentManager();
            Runnable showContents = () -> {
                tabs.removeAll();
                for (Content content : contentManager.getContents()) {
                    tabs.addTab(content.getDisplayName(), content.getComponent());
                }
            };
            contentManager.addChangeListener(showContents);
            showContents.run();
            JPanel window = new JPanel(new BorderLayout());
            window.add(new JLabel(" " + toolWindow.getTitle()), BorderLayout.NORTH);
            window.add(tabs, BorderLayout.CENTER);
            panel.add(window);
        }
        return panel;
    }

    /** The settings page in a modal dialog with OK, Cancel and Apply (enabled while the page is modified). */
    private void openSettings(String className) {
        Configurable configurable = (Configurable) this.create(className);
        JDialog dialog = new JDialog(this.frame, "Settings - " + configurable.getDisplayName(), true);
        JComponent component = configurable.createComponent();
        configurable.reset();
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton apply = new JButton("Apply");
        ok.addActionListener(e -> {
            if (configurable.isModified()) {
                configurable.apply();
            }
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        apply.addActionListener(e -> configurable.apply());
        Timer modified = new Timer(300, e -> apply.setEnabled(configurable.isModified()));
        modified.setInitialDelay(0);
        modified.start();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        dialog.add(component, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(900, 600);
        dialog.setLocationRelativeTo(this.frame);
        dialog.setVisible(true);
        // OK, Cancel and closing the window only dispose the dialog: the page's disposeUIResources
        // is never called, unlike in the IDE's settings dialog.
        modified.stop();
    }

    private JTree fileTree(Path folder) {
        JTree tree = new JTree(node(folder));
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (e.getClickCount() == 2 && path != null
                        && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Entry entry
                        && Files.isRegularFile(entry.path())) {
                    FileEditorManager.getInstance(IdeHost.this.project)
                            .openTextEditor(new OpenFileDescriptor(IdeHost.this.project, new VirtualFile(entry.path()), -1, -1), true);
                }
            }
        });
        return tree;
    }

    /** The folder's node with its files and folders, folders first, leaving out .git and target. */
    private static DefaultMutableTreeNode node(Path path) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Entry(path));
        if (Files.isDirectory(path)) {
            try (Stream<Path> children = Files.list(path)) {
                children.filter(child -> !HIDDEN_FOLDERS.contains(child.getFileName().toString()))
                        .sorted(Comparator.comparing((Path child) -> !Files.isDirectory(child))
                                .thenComparing(child -> child.getFileName().toString().toLowerCase(Locale.ROOT)))
                        .forEach(child -> node.add(node(child)));
            } catch (IOException e) {
                // an unreadable folder shows empty
            }
        }
        return node;
    }

    /** An instance through the class's (Project) or no-argument constructor. */
    private Object create(String className) {
        try {
            Class<?> type = Class.forName(className);
            Constructor<?> constructor;
            try {
                // Every class named in plugin.xml, actions included, is tried first with a Project
                // constructor; the IDE does not hand a project to an action's constructor.
                constructor = type.getDeclaredConstructor(Project.class);
                constructor.setAccessible(true);
                return constructor.newInstance(this.project);
            } catch (NoSuchMethodException e) {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    private List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private record Entry(Path path) {
        @Override
        public String toString() {
            return this.path.getFileName().toString();
        }
    }
}
