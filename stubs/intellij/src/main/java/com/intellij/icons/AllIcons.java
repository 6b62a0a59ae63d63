// Stand-in for the IntelliJ Platform: the platform icons the plug-in shows, painted as small line drawings.
package com.intellij.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.function.Consumer;
import javax.swing.Icon;

public final class AllIcons {
    private AllIcons() {
    }

    public static final class Actions {
        public static final Icon Refresh = new Painted(g -> {
            g.drawArc(3, 3, 10, 10, 90, 270);
            g.fillPolygon(new int[] {7, 11, 7}, new int[] {0, 3, 6}, 3);
        });
        public static final Icon Rollback = new Painted(g -> {
            g.drawArc(3, 4, 10, 9, -90, 270);
            g.fillPolygon(new int[] {1, 5, 5}, new int[] {8, 5, 11}, 3);
        });
        public static final Icon GC = new Painted(g -> {
            g.drawRect(4, 5, 8, 9);
            g.drawLine(2, 3, 14, 3);
            g.drawLine(6, 1, 10, 1);
            g.drawLine(7, 7, 7, 12);
            g.drawLine(9, 7, 9, 12);
        });

        private Actions() {
        }
    }

    /** A 16 x 16 icon drawn in grey lines. */
    private record Painted(Consumer<Graphics2D> painter) implements Icon {
        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.translate(x, y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // A disabled component gets light grey lines here; the platform's icons paint the same
            // whatever the component's state, and Swing shows a separate disabled icon instead.
            g.setColor(component != null && !component.isEnabled() ? Color.LIGHT_GRAY : Color.GRAY.darker());
            g.setStroke(new BasicStroke(1.5f));
            this.painter.accept(g);
            g.dispose();
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
