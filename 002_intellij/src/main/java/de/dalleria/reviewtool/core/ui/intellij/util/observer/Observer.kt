package de.dalleria.reviewtool.core.ui.intellij.util.observer

/**
 * Simple observer object.
 */
interface Observer<T> {

    /**
     * Notification callback for event handling.
     *
     * @param event Event which occurred.
     */
    fun handleEvent(event: T)
}
