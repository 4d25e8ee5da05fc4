/*
 * Holds an int that starts at the constructor's value. getValue reads the newest entry in the
 * replay buffer, and addToLatest adds to that entry and passes the sum to f. Both work under the
 * object's lock, so a read and the update that follows it are not interleaved with other
 * synchronized calls on the same object.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.StateFlow;

public final class MutableIntFlow extends kotlinx.coroutines.flow.i_2 implements StateFlow {
    public final void addToLatest(int i) {
        Integer num;
        synchronized (this) {
            Object[] objArr = this.v;
            // Latest emitted value sits just before the end of the replay buffer.
            num = (Integer) objArr[((int) (this.w + ((int) ((((long) o()) + this.y) - this.w)) - 1L)) & (objArr.length - 1)];

            // Runs inside the lock, so two concurrent calls apply both increments; the int sum
            // wraps on overflow.
            f(num.intValue() + i);
        }
    }

    @Override
    public final Object getValue() {
        Object obj;

        synchronized (this) {
            Object[] objArr = this.v;

            long position = this.w + ((long) ((int) (((long) o()) + this.y - this.w)));

            // The mask works as a modulo when the array length is a power of two: position 9 in an
            // array of 8 reads slot (9 - 1) & 7 = 0.
            obj = ((Number) objArr[(((int) position) - 1) & (objArr.length - 1)]).intValue();
        }

        return obj;
    }

    public MutableIntFlow(int i) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        f(i);
    }
}
