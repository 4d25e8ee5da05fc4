/*
 * Abstract source that decides whether it accepts a request and which continuations wait on it.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class FlowSource {

    public abstract Continuation[] getWaiters(Request request);

    public abstract boolean accepts(Request request);
}
