// Stand-in for the IntelliJ Platform: colors (the stand-in has the light theme only).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED);
    public static final JBColor GREEN = new JBColor(new Color(0, 160, 0));
    public static final JBColor YELLOW = new JBColor(new Color(200, 160, 0));
    public static final JBColor GRAY = new JBColor(Color.GRAY);
    public static final JBColor BLUE = new JBColor(Color.BLUE);

    private JBColor(Color color) {
        super(color.getRGB(), true);
    }
}
