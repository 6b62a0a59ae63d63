// Stand-in for the IntelliJ Platform: a text editor of a document, with a gutter that paints its highlighters' icons.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Shows the document in a Swing text area, with a gutter that paints the icons of the document's
 * highlighters. In the IntelliJ Platform, Editor is an interface whose instances the platform
 * makes and which keeps one caret and one selection model each, where this stub wraps the text
 * area anew on each call.
 */
public class Editor {
    private static final int GUTTER_WIDTH = 22;

    private final Project project;
    private final Document document;
    private final JTextArea text;
    private final JScrollPane component;
    private final MarkupModel markupModel;

    public Editor(Project project, Document document) {
        this.project = project;
        this.document = document;
        this.text = new JTextArea(document);
        this.text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        this.component = new JScrollPane(this.text);
        this.markupModel = DocumentMarkupModel.forDocument(document, project, true);
        Gutter gutter = new Gutter();
        this.component.setRowHeaderView(gutter);
        this.markupModel.addChangeListener(gutter::repaint);
    }

    public Project getProject() {
        return this.project;
    }

    public Document getDocument() {
        return this.document;
    }

    public CaretModel getCaretModel() {
        return new CaretModel(this.text);
    }

    public SelectionModel getSelectionModel() {
        return new SelectionModel(this.text);
    }

    /** The text area. */
    public JTextArea getContentComponent() {
        return this.text;
    }

    /** The text area with its gutter, as the editor tab shows it. */
    public JComponent getComponent() {
        return this.component;
    }

    /** Puts the caret at the start of the 0-based line and scrolls it into view. */
    public void moveCaretToLine(int line) {
        int lines = this.document.getDefaultRootElement().getElementCount();
        int offset = this.document.getDefaultRootElement().getElement(Math.max(0, Math.min(line, lines - 1))).getStartOffset();
        this.text.setCaretPosition(offset);
        SwingUtilities.invokeLater(() -> {
            try {
                this.text.scrollRectToVisible(this.text.modelToView2D(offset).getBounds());
            } catch (BadLocationException e) {
                // the text changed meanwhile; nothing to scroll to
            }
        });
    }

    private int lineHeight() {
        return this.text.getFontMetrics(this.text.getFont()).getHeight();
    }

    /** Paints the gutter icon of each highlighter at the line of its start and shows its tooltip. */
    private final class Gutter extends JComponent {
        Gutter() {
            this.setToolTipText("");
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(GUTTER_WIDTH, Editor.this.text.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            int lineHeight = Editor.this.lineHeight();
            int top = Editor.this.text.getInsets().top;
            // Icons of highlighters on the same line are painted over one another, and the tooltip
            // is the first one's, where the platform's gutter sets them side by side.
            for (RangeHighlighter highlighter : Editor.this.markupModel.getAllHighlighters()) {
                GutterIconRenderer renderer = highlighter.getGutterIconRenderer();
                Icon icon = renderer == null ? null : renderer.getIcon();
                if (icon != null) {
                    int y = top + this.lineOf(highlighter) * lineHeight + (lineHeight - icon.getIconHeight()) / 2;
                    icon.paintIcon(this, graphics, (GUTTER_WIDTH - icon.getIconWidth()) / 2, y);
                }
            }
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            int line = (event.getY() - Editor.this.text.getInsets().top) / Editor.this.lineHeight();
            for (RangeHighlighter highlighter : Editor.this.markupModel.getAllHighlighters()) {
                GutterIconRenderer renderer = highlighter.getGutterIconRenderer();
                if (renderer != null && this.lineOf(highlighter) == line) {
                    return renderer.getTooltipText();
                }
            }
            return null;
        }

        private int lineOf(RangeHighlighter highlighter) {
            return Editor.this.document.getDefaultRootElement().getElementIndex(highlighter.getStartOffset());
        }
    }
}
