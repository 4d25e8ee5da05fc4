/*
 * Immutable value type that names an encoding by a non-null string, with equality and hash based
 * on that name alone.
 */
package app.event;

import text.TextFormat;

public final class Encoding {
    public final String name;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    public final int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }

    public final String toString() {
        return TextFormat.concat(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }

    /**
     * A null name fails here, so equals and hashCode can dereference name without checking it.
     */
    public Encoding(String str) {
        if (str == null) {
            throw new NullPointerException("name is null");
        }
        this.name = str;
    }
}
