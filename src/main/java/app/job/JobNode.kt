/*
 * Provides a base node for a job's handlers that is at once a lock-free list node and a disposable
 * handle. A node always reports itself active and has no list of its own; its job must be assigned
 * before dispose or toString runs, since both read it. dispose() inspects the job's current state:
 * when the state is this node alone, it swaps it out by compare-and-set, and when the state is an
 * incomplete list, it marks this node's successor link as removed. Each retry loop rereads shared
 * state after a failed compare-and-set rather than assuming it is unchanged. Subclasses supply
 * onCancel.
 */
package app.job

import com.google.android.gms.internal.measurement.h4_2
import functions.Consumer
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import lockfree.RemovedNode

abstract class JobNode : LockFreeLinkedListNode(), DisposableHandle, Incomplete, Consumer {
    /**
     * lateinit: reading job before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var job: JobSupport
    final override val isActive: Boolean
        get() = true

    open val parent: Job
        get() = job

    final override val list: NodeList?
        get() = null

    // Clears the job's state when it is this node; otherwise marks this node removed in the job's node list.
    final override fun dispose() {
        val jobSupport = job
        // Loops so that a lost compare-and-set on the job's state leads to rereading the state and
        // deciding again.
        while (true) {
            val state = jobSupport.currentState()
            if (state !is JobNode) {
                // Unlinking runs only when the state is Incomplete with a non-null list; any other
                // state returns at once.
                if (state is Incomplete && state.list != null) {
                    while (true) {
                        val next = f()
                        // Stops when the successor is already a RemovedNode or is this node
                        // itself.
                        if (next is RemovedNode) {
                            val removedRef = next.ref
                            return
                        }
                        if (next === this) {
                            val self = next as LockFreeLinkedListNode
                            return
                        }
                        val nextNode = next as LockFreeLinkedListNode
                        val removedRefUpdater = LockFreeLinkedListNode.q
                        // Reuses the RemovedNode stored for the successor when one exists;
                        // otherwise creates one and publishes it with lazySet, an ordered write
                        // without a full fence.
                        var removed = removedRefUpdater.get(nextNode) as RemovedNode?
                        if (removed == null) {
                            removed = RemovedNode(nextNode)
                            removedRefUpdater.lazySet(nextNode, removed)
                        }
                        while (true) {
                            val nextUpdater = LockFreeLinkedListNode.o
                            val i: Int
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                i = 1
                            } else {
                                // A failed compare-and-set retries only while the link still holds
                                // next; a different value means another thread changed it, so the
                                // outer loop reads the successor again.
                                if (nextUpdater.get(this) == next) continue
                                i = 0
                            }
                            if (i != 0) {
                                nextNode.d()
                                return
                            }
                            break
                        }
                    }
                }
                return
            }
            // A single-node state belonging to some other node leaves nothing to clear, so the
            // loop ends.
            if (state !== this) {
                break
            }
            val h: EmptyState = h4_2.h
            val stateUpdater = JobSupport.STATE_UPDATER
            var i = 0
            // Retries the swap from this node to h4_2.h only while the state still equals this
            // node; if another thread changes it first, the outer loop rereads it.
            do {
                if (stateUpdater.compareAndSet(jobSupport, state, h)) {
                    i = 1
                    break
                }
            } while (stateUpdater.get(jobSupport) == state)
            if (i != 0) {
                return
            }
        }
    }

    /**
     * Each concrete node implements this; the cause may be null.
     */
    abstract fun onCancel(cause: Throwable?)

    final override fun toString(): String {
        // Yields text such as "SomeNode@1a2b[job@3c4d]", pairing this node's hex address from
        // DebugStrings.hexAddress with its job's.
        val obj = javaClass.simpleName + '@' + DebugStrings.hexAddress(this)
        return "$obj[job@${DebugStrings.hexAddress(job)}]"
    }
}
