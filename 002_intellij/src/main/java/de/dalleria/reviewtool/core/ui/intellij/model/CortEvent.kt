package de.dalleria.reviewtool.core.ui.intellij.model

/**
 * Enum for event types of plugin-internal events.
 */
enum class CortEvent {

    /** Event that is fired whenever the configurations are refreshed. */
    CONFIG_REFRESHED_EVENT,

    /** Event that is fired whenever the review ends. */
    REVIEW_ENDED,

    /** Event that is fired whenever the fixing phase ends. */
    FIXING_ENDED,
}
