/*
 * Wraps an upstream flow, which the superclass keeps in its field r, together with a capacity, a
 * coroutine context and an overflow policy that all go to the superclass. Collecting through i
 * collects the upstream straight into the given collector, with no extra step in between. e builds
 * a new adapter over the same upstream with the requested context, capacity and overflow policy,
 * and g returns that upstream.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelFlowAdapter extends kotlinx.coroutines.flow.internal.b {

    /**
     * Uses the empty coroutine context; only the capacity and overflow policy come from the
     * caller.
     */
    public ChannelFlowAdapter(Flow producer, int capacity, BufferOverflow bufferOverflow) {
        super(capacity, EmptyCoroutineContext.INSTANCE, bufferOverflow, producer);
    }

    @Override
    public final Flow g() {
        return this.r;
    }

    @Override
    public final Object i(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.r.collect(flowCollector, continuation);
        // A suspension is passed up as is; a completed collect is reported as Unit.
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }

    public ChannelFlowAdapter(int capacity, CoroutineContext context, BufferOverflow bufferOverflow, Flow producer) {
        super(capacity, context, bufferOverflow, producer);
    }

    @Override
    public final kotlinx.coroutines.flow.internal.a_2 e(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        // The copy keeps the same upstream, so changing these settings never wraps the flow a
        // second time.
        return new ChannelFlowAdapter(i, coroutineContext, bufferOverflow, this.r);
    }
}
