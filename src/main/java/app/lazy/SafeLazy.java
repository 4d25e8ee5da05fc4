/*
 * Holds a supplier that starts as the UNSET marker and queues consumers until a real one is there.
 * addCallback delivers the supplier at once when it is set, and otherwise chains the consumer onto
 * pending under the instance lock.
 */
package app.lazy;

import provider.Consumer;
import provider.Lazy;
import provider.Supplier;

public final class SafeLazy implements Supplier, Lazy {

    public static final androidx.constraintlayout.core.state.b DEFAULT_STATE =
            new androidx.constraintlayout.core.state.b(24);
    public static final Unset UNSET = new Unset(1);
    /**
     * Volatile so the unlocked read at the start of addCallback sees a value written by another
     * thread.
     */
    public volatile Supplier value;
    public Consumer pending;

    public SafeLazy(androidx.constraintlayout.core.state.b callback, Supplier model) {
        this.pending = callback;
        this.value = model;
    }

    public final void addCallback(Function1 consumer) {
        Supplier vValue = this.value;
        Unset unset = UNSET;
        // Fast path with no lock once the value is set.
        if (vValue != unset) {
            consumer.accept(vValue);
            return;
        }
        Supplier value;
        synchronized (this) {
            // Read again under the lock, because the value may have been set between the first
            // read and taking the lock.
            value = this.value;
            if (value == unset) {
                // Chain the new consumer after the already pending ones
                Consumer prevConsumer = this.pending;
                this.pending = new androidx.navigation.ui.b(4, prevConsumer, consumer);
                // Null marks the consumer as queued, so it is not called a second time below.
                value = null;
            }
        }
        if (value != null) {
            // Called outside the lock, with the value found while holding it.
            consumer.accept(value);
        }
    }

    @Override
    public final Object get() {
        return this.value.get();
    }
}
