/*
 * Immutable event that wraps a payload that may be null. Its code is always null and its priority
 * is always Priority.DEFAULT, so equals, hashCode and toString differ between events only by the
 * payload.
 */
package app.event;

import com.google.android.datatransport.Priority;

public final class Event {
    public final Object payload;

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Event)) {
            return false;
        }
        Event event = (Event) obj;
        event.getClass();
        // The payload may be null: two events without one are equal.
        if (!java.util.Objects.equals(this.payload, event.payload)) {
            return false;
        }
        Priority priority = Priority.DEFAULT;
        return priority.equals(priority);
    }

    public final int hashCode() {
        // A null payload hashes to 0, so the result is then Priority.DEFAULT's hash XOR
        // (0xd5009d89 * 1000003), with the multiplication wrapping in int.
        return Priority.DEFAULT.hashCode() ^ ((java.util.Objects.hashCode(this.payload) ^ 0xd5009d89) * 1000003);
    }

    public final String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + Priority.DEFAULT + "}";
    }

    public Event(Object payload) {
        this.payload = payload;
    }
}
