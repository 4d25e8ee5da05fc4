/*
 * A flow that can produce another flow from a given coroutine context, buffer size and overflow
 * policy.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface ChannelFlowFactory extends Flow {
    Flow produceFlow(CoroutineContext context, int bufferSize, BufferOverflow bufferOverflow);
}
