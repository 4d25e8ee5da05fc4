/*
 * Collects a flow by passing each emitted value to the send method of the object it holds,
 * suspending the collector for as long as send suspends.
 */
package app.flow;

import c7.l_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelCollector implements FlowCollector {
    public final l_2 channel;

    public ChannelCollector(l_2 channel) {
        this.channel = channel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.channel.send(value, continuation);
        // The suspended marker is passed up so the caller suspends too; any other result from send
        // is replaced by Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
