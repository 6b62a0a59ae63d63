// Stand-in for the IntelliJ Platform: painting helpers.
package com.intellij.ui.paint;

public final class PaintUtil {
    private PaintUtil() {
    }

    /** How a size in (scaled) pixels becomes whole pixels. */
    public enum RoundingMode {
        ROUND;

        public int round(double value) {
            return (int) Math.round(value);
        }
    }
}
