/*
 * Subclass of x_2 built around ProtoRegistryN's default instance, with no other members.
 */
package app.support;

public final class ProtoRegistryL extends com.google.protobuf.x_2
{
    public ProtoRegistryL() {
        super(ProtoRegistryN.getDefaultInstance());
    }
}
