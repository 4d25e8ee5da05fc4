/*
 * Subclass of x_2 built around ProtoRegistryK's default instance, with no other members.
 */
package app.support;

public final class ProtoRegistryI extends com.google.protobuf.x_2
{
    public ProtoRegistryI() {
        super(ProtoRegistryK.getDefaultInstance());
    }
}
