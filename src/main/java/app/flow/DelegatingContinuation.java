/*
 * Wraps a continuation so that resuming it resumes the wrapped one, while it reports its own
 * coroutine context in place of the wrapped one's. Debug stack walks see the wrapped continuation
 * as the caller frame when that continuation is itself a stack frame. This wrapper adds no stack
 * trace element of its own.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class DelegatingContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    public final CoroutineContext context;

    public DelegatingContinuation(Continuation delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        // Results pass straight through, failures included; the context is the only thing that
        // differs from the wrapped continuation.
        this.delegate.resumeWith(obj);
    }
}
