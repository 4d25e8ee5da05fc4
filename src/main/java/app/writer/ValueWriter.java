/*
 * Writes long and object values to a sink and returns a ValueWriter, which lets calls be chained.
 */
package app.writer;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeLong(Sink sink, long value) throws IOException;

    ValueWriter writeValue(Sink sink, Object value) throws IOException;
}
