// Stand-in for the IntelliJ Platform: a panel.
package com.intellij.ui.components;

import java.awt.LayoutManager;
import javax.swing.JPanel;

@SuppressWarnings("rawtypes")
public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
