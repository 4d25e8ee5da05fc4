package app.support;



import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import g4.DefaultPortProvider;
import h6.ExecutorCloser;
import v5.ByteSource;
import v5.ExecutorTarget;

import x5.BufferReader;
import x5.NamedThreadFactories;
import x5.ObjectPoolSource;
import x5.StreamReader;

import y3.Intrinsics;

// Library internals (gRPC, gson, okio) that were merged into MultiTypeFactory; the app part stays in
// MultiTypeFactory.java. No job calls these, so this file stays out of the build.
public final class MultiTypeFactoryInternals implements DefaultPortProvider, ExecutorTarget, BufferReader, ObjectPoolSource, ExecutorCloser
{
    public int type;

    public MultiTypeFactoryInternals() {
        this(15);
    }

    public MultiTypeFactoryInternals(int type) {
        this.type = type;
    }

    public MultiTypeFactoryInternals(int type, Object o) {
        this.type = type;
    }

    public MultiTypeFactoryInternals(Object o) {
        this(24, null);
    }

    @Override
    public final int read(final StreamReader streamReader, final int length, final Object dest, final int offset) {
        switch (this.type) {
            default: {
                final ByteBuffer byteBuffer = (ByteBuffer)dest;
                final int limit = byteBuffer.limit();
                byteBuffer.limit(byteBuffer.position() + length);
                streamReader.readBytes(byteBuffer);
                byteBuffer.limit(limit);
                return 0;
            }
            case 19: {
                streamReader.skipBytes(length);
                return 0;
            }
        }
    }

    @Override
    public final boolean readFlag(final Object item) {
        return ((ByteSource)item).flag();
    }

    @Override
    public final Object create() {
        final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, NamedThreadFactories.newThreadFactory(""));
        try {
            scheduledExecutorService.getClass().getMethod("setRemoveOnCancelPolicy", Boolean.TYPE).invoke(scheduledExecutorService, true);
        }
        catch (NoSuchMethodException ignored) {
            // method not available: keep the default cancel policy
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception cause) {
            throw new RuntimeException(cause);
        }
        return Executors.unconfigurableScheduledExecutorService(scheduledExecutorService);
    }

    @Override
    public final void close(final Object executor) {
        ((ScheduledExecutorService)executor).shutdown();
    }

    @Override
    public final int readCount(final Object item) {
        return ((ByteSource)item).count();
    }

    @Override
    public final Object construct() {
        switch (this.type) {
            default: {
                return new LinkedHashMap();
            }
            case 3: {
                return new LinkedHashSet();
            }
            case 4: {
                return new ArrayList();
            }
            case 5: {
                return new ConcurrentHashMap();
            }
        }
    }
}
