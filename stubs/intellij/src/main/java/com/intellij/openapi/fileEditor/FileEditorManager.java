// Stand-in for the IntelliJ Platform: the editor tabs of a project.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class FileEditorManager {
    private static final Map<Project, FileEditorManager> MANAGERS = new HashMap<>();

    private final Project project;
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<VirtualFile, Editor> editors = new LinkedHashMap<>();

    private FileEditorManager(Project project) {
        this.project = project;
    }

    public static synchronized FileEditorManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, FileEditorManager::new);
    }

    public VirtualFile[] getOpenFiles() {
        return this.editors.keySet().toArray(new VirtualFile[0]);
    }

    /**
     * Opens the file in an editor tab, or selects its tab when it is open, puts the caret at the descriptor's line
     * (when it has one) and tells the editor factory's listeners about a new editor. Null for a file without text.
     */
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        VirtualFile file = descriptor.getFile();
        Editor editor = this.editors.get(file);
        if (editor == null) {
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                return null;
            }
            editor = new Editor(this.project, document);
            this.editors.put(file, editor);
            this.tabs.addTab(file.getName(), editor.getComponent());
            this.tabs.setTabComponentAt(this.tabs.getTabCount() - 1, this.tabHeader(file, editor));
            this.tabs.setToolTipTextAt(this.tabs.getTabCount() - 1, file.getPath());
            EditorFactory.getInstance().editorCreated(editor);
        }
        this.tabs.setSelectedComponent(editor.getComponent());
        if (descriptor.getLine() >= 0) {
            editor.moveCaretToLine(descriptor.getLine());
        }
        if (focusEditor) {
            editor.getContentComponent().requestFocusInWindow();
        }
        return editor;
    }

    /** The editor of the selected tab, or null when no file is open. */
    public Editor getSelectedTextEditor() {
        return this.editors.values().stream()
                .filter(editor -> editor.getComponent() == this.tabs.getSelectedComponent()).findFirst().orElse(null);
    }

    /** The tabs, which the host places in its window. */
    public JComponent getComponent() {
        return this.tabs;
    }

    private JComponent tabHeader(VirtualFile file, Editor editor) {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        header.setOpaque(false);
        header.add(new JLabel(file.getName()));
        JButton close = new JButton("\u00d7");
        close.setBorder(BorderFactory.createEmptyBorder());
        close.setContentAreaFilled(false);
        close.setToolTipText("Close");
        close.addActionListener(e -> {
            this.tabs.remove(editor.getComponent());
            this.editors.remove(file);
        });
        header.add(close);
        return header;
    }
}
