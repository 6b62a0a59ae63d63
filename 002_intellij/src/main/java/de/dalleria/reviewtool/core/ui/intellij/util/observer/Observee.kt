package de.dalleria.reviewtool.core.ui.intellij.util.observer

import java.util.Collections
import java.util.HashSet

/**
 * A class holding the list of observers and notifying them when the watched object has an event.
 */
abstract class Observee<T> {

    /**
     * Unique set of observers interested in this object.
     */
    private val observers = Collections.synchronizedSet(HashSet<Observer<T>>())

    /**
     * Register new [Observer] for this [Observee].
     *
     * @param observer New observer.
     */
    fun register(observer: Observer<T>) {
        // Registering an observer that is already present has no effect, so it is still notified
        // only once per event.
        observers.add(observer)
    }

    /**
     * Deregister given observer.
     *
     * @param observer Observer to deregister.
     */
    fun deregister(observer: Observer<T>) {
        observers.remove(observer)
    }

    /**
     * Notify all observers about an event.
     *
     * @param event Event to deliver to observers.
     */
    protected fun notifyObservers(event: T) {
        // Each registered observer receives the event once. A HashSet gives no defined delivery
        // order, so observers must not depend on each other.
        observers.forEach { it.handleEvent(event) }
    }
}
