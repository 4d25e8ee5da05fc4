/*
 * Holds one static default, built once at class loading from two wire field types (the second
 * MESSAGE) and MessageDefaultValue's default instance.
 */
package app.support;

import com.google.protobuf.WireFormat;

public abstract class MapEntryDefaults
{
    public static final com.google.protobuf.r0_2 defaultEntry;

    static {
        defaultEntry = new com.google.protobuf.r0_2(WireFormat.FieldType.q, WireFormat.FieldType.MESSAGE, MessageDefaultValue.getDefaultInstance());
    }
}
