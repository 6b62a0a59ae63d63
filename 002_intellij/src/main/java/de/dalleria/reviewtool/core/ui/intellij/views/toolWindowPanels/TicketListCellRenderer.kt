/*
 * Builds the cell text "id  summary" and splits it into runs around the speed search's matching
 * ranges: the text between matches is appended plain and the text inside a match is appended bold.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.speedSearch.SpeedSearchSupply
import de.dalleria.reviewtool.model.TicketInfo
import javax.swing.JList

/**
 * Shows a ticket's id and summary; the parts matching the speed search text are bold.
 */
class TicketListCellRenderer(private val speedSearch: SpeedSearchSupply) : ColoredListCellRenderer<TicketInfo>() {

    override fun customizeCellRenderer(list: JList<out TicketInfo>, value: TicketInfo?, index: Int,
                                       selected: Boolean, hasFocus: Boolean) {
        if (value == null) {
            return
        }
        val text = value.id + "  " + value.summaryIncludingParent
        var start = 0
        // The ranges are taken in order and must not overlap. With null or no fragments, the whole
        // text goes out in the final append. For example, "X-1  Foo" with a match at 5..8 appends
        // "X-1  " plain, then "Foo" bold, then an empty tail.
        for (range in this.speedSearch.matchingFragments(text) ?: emptyList()) {
            this.append(text.substring(start, range.startOffset))
            this.append(text.substring(range.startOffset, range.endOffset), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            start = range.endOffset
        }
        this.append(text.substring(start))
    }
}
