/*
 * add wraps each listener in a WeakReference. forEach passes every listener that is still
 * reachable to the action and removes the cleared references as it goes.
 */
package de.dalleria.reviewtool.base;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners held weakly: a listener that is no longer referenced elsewhere is skipped and dropped.
 */
public class WeakListeners<T> {

    private final List<WeakReference<T>> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        this.listeners.add(new WeakReference<>(listener));
    }

    public void forEach(Consumer<? super T> action) {
        for (final WeakReference<T> reference : this.listeners) {
            final T listener = reference.get();
            if (listener == null) {
                // Removing during the loop works because the copy-on-write iterator walks a
                // snapshot. WeakReference keeps identity equality, so only this exact entry is
                // removed.
                this.listeners.remove(reference);
            } else {
                action.accept(listener);
            }
        }
    }
}
