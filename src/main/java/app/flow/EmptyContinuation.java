/*
 * A shared continuation that runs in the empty coroutine context and ignores any result it is
 * resumed with, so nothing happens when it completes.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    public static final EmptyCoroutineContext CONTEXT;

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    static {
        CONTEXT = EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final CoroutineContext getContext() {
        return CONTEXT;
    }

    @Override
    public final void resumeWith(Object o) {}
}
