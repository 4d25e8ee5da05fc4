/*
 * Pairs a throwable with another coroutine context and forwards each context operation to that
 * context, so lookups, folds and combinations give exactly the wrapped context's results. These
 * methods never read the throwable.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionalContext implements CoroutineContext {
    public final Throwable cause;

    public final CoroutineContext context;

    public ExceptionalContext(CoroutineContext context, Throwable exception) {
        this.cause = exception;
        this.context = context;
    }

    @Override
    public final Object fold(Object coroutineContext, Function2 operation) {
        return this.context.fold(coroutineContext, operation);
    }

    @Override
    public final Element get(Key key) {
        return this.context.get(key);
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // Returns only the wrapped context's combination, so the stored throwable is not carried
        // into the result.
        return this.context.plus(coroutineContext);
    }
}
