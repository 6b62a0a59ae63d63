// Stand-in for the IntelliJ Platform: speed search, which collects what is typed into a component.
package com.intellij.ui.speedSearch;

import com.intellij.openapi.util.TextRange;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JComponent;

public abstract class SpeedSearchSupply {
    private final JComponent component;
    private String typed = "";

    /** Listens to the keys typed into the component; Backspace takes one back, Escape and leaving the component clear. */
    protected SpeedSearchSupply(JComponent component) {
        this.component = component;
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c == '\b' && !SpeedSearchSupply.this.typed.isEmpty()) {
                    SpeedSearchSupply.this.typed(SpeedSearchSupply.this.typed.substring(0, SpeedSearchSupply.this.typed.length() - 1));
                } else if (c >= ' ' && c != KeyEvent.VK_DELETE && !e.isControlDown() && !e.isAltDown() && !e.isMetaDown()) {
                    SpeedSearchSupply.this.typed(SpeedSearchSupply.this.typed + c);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !SpeedSearchSupply.this.typed.isEmpty()) {
                    SpeedSearchSupply.this.typed("");
                    e.consume();
                }
            }
        });
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                SpeedSearchSupply.this.typed("");
            }
        });
    }

    /** Where what was typed occurs in the text, ignoring case; null while nothing is typed. */
    public Iterable<TextRange> matchingFragments(String text) {
        if (this.typed.isEmpty()) {
            return null;
        }
        String haystack = text.toLowerCase(Locale.ROOT);
        String needle = this.typed.toLowerCase(Locale.ROOT);
        List<TextRange> ranges = new ArrayList<>();
        for (int start = haystack.indexOf(needle); start >= 0; start = haystack.indexOf(needle, start + needle.length())) {
            ranges.add(new TextRange(start, start + needle.length()));
        }
        return ranges;
    }

    /** Whether the text holds what was typed, ignoring case. */
    protected boolean matches(String text) {
        return text.toLowerCase(Locale.ROOT).contains(this.typed.toLowerCase(Locale.ROOT));
    }

    /** Selects the first element whose text matches. */
    protected abstract void selectFirstMatch();

    private void typed(String typed) {
        this.typed = typed;
        if (!typed.isEmpty()) {
            this.selectFirstMatch();
        }
        this.component.repaint();
    }
}
