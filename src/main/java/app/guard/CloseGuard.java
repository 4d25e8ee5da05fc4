/*
 * Runs a callback only while the guarded stream's generation equals the one this guard recorded.
 * If the two differ, the callback is skipped and a debug message naming the stream's class is
 * logged. A guard built from a holder keeps generation 0.
 */
package app.guard;

import logging.Logger;

public final class CloseGuard {
    public Object guarded;
    public long generation;

    public CloseGuard(holders.Holder holder) {
        com.bumptech.glide.c_2.m(holder);
        this.guarded = holder;
    }

    /**
     * The guarded object must be a streams.Stream; any other object makes this cast throw
     * ClassCastException.
     */
    public final void runIfCurrent(Runnable callback) {
        ((streams.Stream) this.guarded).checker.check();
        streams.Stream stream = (streams.Stream) this.guarded;
        if (stream.generation == this.generation) {
            callback.run();
        } else {
            Logger.d(stream.getClass().getSimpleName(), "stream callback skipped by CloseGuardedRunner.");
        }
    }

    public CloseGuard(long generation, Object guarded) {
        this.guarded = guarded;
        this.generation = generation;
    }
}
