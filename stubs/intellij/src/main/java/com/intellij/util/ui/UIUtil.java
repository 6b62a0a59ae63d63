// Stand-in for the IntelliJ Platform: UI helpers.
package com.intellij.util.ui;

import com.intellij.ui.paint.PaintUtil;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

public final class UIUtil {
    private UIUtil() {
    }

    /** An image of the size, rounded to whole pixels, and the BufferedImage type (the stand-in does not scale). */
    public static BufferedImage createImage(GraphicsConfiguration configuration, double width, double height, int type,
            PaintUtil.RoundingMode roundingMode) {
        return new BufferedImage(roundingMode.round(width), roundingMode.round(height), type);
    }
}
