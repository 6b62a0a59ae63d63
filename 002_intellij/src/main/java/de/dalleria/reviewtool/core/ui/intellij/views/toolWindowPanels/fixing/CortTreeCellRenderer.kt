/*
 * Tree cell renderer for the fixing view: each node's text is appended, and nodes that hold a
 * review remark also get a small icon. The icon shows a letter for the remark type in one colour
 * and a mark for the resolution in another. Icons are cached per letter and colour combination, so
 * each variant is drawn once per renderer.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.JBColor
import com.intellij.ui.paint.PaintUtil
import com.intellij.util.ui.UIUtil
import de.dalleria.reviewtool.model.remarks.RemarkType
import de.dalleria.reviewtool.model.remarks.ResolutionType
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import java.awt.Color
import java.awt.GraphicsEnvironment
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JTree

internal class CortTreeCellRenderer : ColoredTreeCellRenderer() {

    private val imgCache = mutableMapOf<String, Icon>()

    override fun customizeCellRenderer(
        tree: JTree, value: Any, selected: Boolean, expanded: Boolean,
        leaf: Boolean, row: Int, hasFocus: Boolean) {

        // Only CortMutableTreeNode values get an icon assigned here.
        if (value is CortMutableTreeNode) {
            icon = determineImageForRemark(value.objectIfReviewRemark)
        }
        append(value.toString())
    }

    private fun determineImageForRemark(remark: ReviewRemark?): Icon? {
        // No remark means no icon.
        if (remark == null) return null

        val (letter1, color1) = when (remark.remarkType) {
            // A MUST_FIX remark that still needs fixing shows a red "M", and a green one once it
            // no longer does.
            RemarkType.MUST_FIX -> "M" to (if (remark.needsFixing()) JBColor.RED else JBColor.GREEN)
            RemarkType.CAN_FIX -> "C" to (if (remark.needsFixing()) JBColor.YELLOW else JBColor.GREEN)
            RemarkType.ALREADY_FIXED -> "D" to JBColor.GREEN
            RemarkType.OTHER -> "O" to JBColor.GRAY
            RemarkType.POSITIVE -> "P" to JBColor.BLUE
            RemarkType.TEMPORARY -> "T" to JBColor.RED
            else -> "M" to if (remark.needsFixing()) JBColor.RED else JBColor.GREEN
        }

        val (letter2, color2) = when (remark.resolution) {
            // OPEN gives a null colour, so the second mark is not drawn at all.
            ResolutionType.OPEN -> " " to null
            ResolutionType.FIXED -> "\u2713" to JBColor.GREEN.darker()
            ResolutionType.WONT_FIX -> "x" to JBColor.RED
            ResolutionType.QUESTION -> "?" to JBColor.BLUE
            else -> " " to null
        }

        return getLetterBasedIcon(letter1, color1, letter2, color2)
    }

    private fun getLetterBasedIcon(letter1: String, color1: Color?, letter2: String, color2: Color?): Icon {
        // The key is built from the letters and the colours' string forms, e.g. "M" in red with
        // "x" in red, so equal combinations share one icon.
        return imgCache.getOrPut("lb$letter1$color1$letter2$color2") {
            val gc = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration
            // ARGB, so the unpainted background stays transparent.
            val img = UIUtil.createImage(gc, 20.0, 20.0, BufferedImage.TYPE_INT_ARGB, PaintUtil.RoundingMode.ROUND)
            val g2d = img.createGraphics()
            if (color1 != null) {
                g2d.color = color1
                // The type letter sits at the left with its baseline at y 16, and the resolution
                // mark is drawn 4 pixels right with its baseline on the bottom edge at 20.
                g2d.drawString(letter1, 0, 16)
            }
            if (color2 != null) {
                g2d.color = color2
                g2d.drawString(letter2, 4, 20)
            }
            // Releases the graphics context before the finished image is wrapped as an icon.
            g2d.dispose()
            ImageIcon(img)
        }
    }

}
