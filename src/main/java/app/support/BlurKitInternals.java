package app.support;


import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import g4.DefaultPortProvider;
import v5.CountingSource;
import v5.ExecutorTarget;
import v5.ProgressSource;

import x5.BufferReader;
import x5.NamedThreadFactories;
import x5.ObjectPoolSource;
import x5.ResourceHolder;
import x5.StreamReader;
import x5.StreamWriter;

// Library internals (gRPC, gson, okio) that were merged into BlurKit; the app part stays in
// BlurKit.java. No job calls these, so this file stays out of the build.
public final class BlurKitInternals implements DefaultPortProvider, ExecutorTarget, BufferReader, StreamWriter, ObjectPoolSource, ResourceHolder
{
    public int type;

    public BlurKitInternals() {
        this(16);
    }

    public BlurKitInternals(int type) {
        this.type = type;
    }

    public BlurKitInternals(Object o) {
        this(17);
    }

    public static List coordinates(final double x, final double y) {
        return Arrays.asList(new Double[] { x, y });
    }

    // a NaN third value is left out of the list
    public static List coordinates(final double x, final double y, final double z) {
        if (Double.isNaN(z)) {
            return Arrays.asList(new Double[] { x, y });
        }
        return Arrays.asList(new Double[] { x, y, z });
    }

    @Override
    public final int read(final StreamReader streamReader, final int length, final Object dest, final int offset) throws IOException {
        switch (this.type) {
            case 19: {
                streamReader.readBytes((byte[])dest, offset, length);
                return offset + length;
            }
            case 18: {
                return streamReader.readUnsignedByte();
            }
            default: {
                streamReader.readBytes((OutputStream)dest, length);
                return 0;
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.type) {
            default: {
                return super.toString();
            }
            case 15: {
                return "service config is unused";
            }
            case 21: {
                return "grpc-default-executor";
            }
        }
    }

    @Override
    public final void close(final Object executor) {
        switch (this.type) {
            default: {
                ((ExecutorService)executor).shutdown();
                break;
            }
            case 21: {
                ((ExecutorService)executor).shutdown();
                break;
            }
        }
    }

    @Override
    public final Object create() {
        switch (this.type) {
            default: {
                return this.newExecutor();
            }
            case 21: {
                return this.newExecutor();
            }
        }
    }

    @Override
    public final int getDefaultPort() {
        return 443;
    }

    @Override
    public final int readCount(final Object item) {
        switch (this.type) {
            default:
                return ((ProgressSource)item).count();
            case 16:
                return ((CountingSource)item).count();
        }
    }

    @Override
    public final boolean readFlag(final Object item) {
        switch (this.type) {
            default:
                return ((ProgressSource)item).flag();
            case 16:
                return ((CountingSource)item).flag();
        }
    }

    @Override
    public final Object construct() {
        switch (this.type) {
            default: {
                return new LinkedTreeMap();
            }
            case 2: {
                return new TreeSet();
            }
            case 3: {
                return new ArrayDeque();
            }
            case 4: {
                return new ConcurrentSkipListMap();
            }
            case 5: {
                return new TreeMap();
            }
        }
    }

    public final ExecutorService newExecutor() {
        switch (this.type) {
            default: {
                return Executors.newCachedThreadPool(NamedThreadFactories.newThreadFactory(""));
            }
            case 21: {
                return Executors.newCachedThreadPool(NamedThreadFactories.newThreadFactory("grpc-default-executor-%d"));
            }
        }
    }
}
