/*
 * Subclass of x_2 built around ProtoRegistryO's default instance, with no other members.
 */
package app.support;

public final class ProtoRegistryM extends com.google.protobuf.x_2
{
    public ProtoRegistryM() {
        super(ProtoRegistryO.getDefaultInstance());
    }
}
