/*
 * A category node for the remark tree: getRelevantRemarks walks every review round in order and
 * keeps the remarks that classify assigns to this item's category. equals and hashCode depend only
 * on the category, so two items for the same category are interchangeable.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

import de.dalleria.reviewtool.model.remarks.RemarkType
import de.dalleria.reviewtool.model.remarks.ReviewData
import de.dalleria.reviewtool.model.remarks.ReviewRemark

internal class CategoryItem (private val targetCategory: CategoryForTree) {

    fun getRelevantRemarks(remarks: ReviewData): List<ReviewRemark> {
        val ret = ArrayList<ReviewRemark>()
        for (c in remarks.reviewRounds.withIndex()) {
            // With three rounds, only the round at index 2 counts as the last one.
            val lastRound = c.index == remarks.reviewRounds.size - 1
            c.value.remarks.filter{ classify(it, lastRound) == this.targetCategory }.forEach{ ret.add(it) }
        }
        return ret
    }

    override fun toString(): String {
        return this.targetCategory.text
    }

    override fun hashCode(): Int {
        return targetCategory.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is CategoryItem && this.targetCategory == other.targetCategory
    }

    companion object {
        fun classify(remark: ReviewRemark, lastRound: Boolean): CategoryForTree {
            return if (lastRound) {
                // In the last round the remark type alone picks the category, and any fix-type or
                // unlisted type lands in WORK.
                when (remark.remarkType) {
                    RemarkType.POSITIVE -> CategoryForTree.RECENT_POSITIVE
                    RemarkType.OTHER -> CategoryForTree.RECENT_OTHER
                    RemarkType.ALREADY_FIXED -> CategoryForTree.RECENT_DONE
                    RemarkType.CAN_FIX, RemarkType.MUST_FIX, RemarkType.TEMPORARY -> CategoryForTree.WORK
                    else -> CategoryForTree.WORK
                }
            } else {
                // Earlier rounds ignore the type: a remark still needing fixing stays in WORK,
                // anything else, even a positive one, goes to OLDER.
                when (remark.needsFixing()) {
                    true -> CategoryForTree.WORK
                    else -> CategoryForTree.OLDER
                }
            }
        }
    }
}
