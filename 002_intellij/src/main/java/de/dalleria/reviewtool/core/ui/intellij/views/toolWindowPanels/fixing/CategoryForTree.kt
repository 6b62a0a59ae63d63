package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing

/**
 * The top-level categories of the remarks tree, declared in the order the tree shows them.
 */
internal enum class CategoryForTree(val text: String) {
    WORK("Zu bearbeiten"),
    RECENT_DONE("Direkt eingepflegt"),
    RECENT_OTHER("Sonstige Anmerkungen"),
    RECENT_POSITIVE("Positive Anmerkungen"),
    OLDER("Frühere Runden"),
}
