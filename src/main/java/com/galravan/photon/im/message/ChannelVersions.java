package com.galravan.photon.im.message;

import java.io.IOException;
import java.util.Map;

/**
 * Wraps one map, clvs_, from string key to int64 value stored under field 1.
 */
public final class ChannelVersions extends com.google.b.o<ChannelVersions, ChannelVersions.ChannelVersionsBuilder> implements ChannelVersionsOrBuilder {
    public static final int CLVS_FIELD_NUMBER = 1;
    private static volatile com.google.b.ab<ChannelVersions> PARSER = null;
    private static final ChannelVersions DEFAULT_INSTANCE = new ChannelVersions();
    /**
     * Starts as com.google.b.x.a(). Parsing replaces it with b() before inserting when d() is
     * false.
     */
    private com.google.b.x<String, Long> clvs_ = com.google.b.x.a();

    /**
     * Has no setters of its own, so clvs_ is filled only by parsing or VISIT.
     */
    public static final class ChannelVersionsBuilder extends com.google.b.o.a_2<ChannelVersions, ChannelVersionsBuilder> implements ChannelVersionsOrBuilder {
        private ChannelVersionsBuilder() {
            super(ChannelVersions.DEFAULT_INSTANCE);
        }

        ChannelVersionsBuilder(byte b) {
            this();
        }
    }

    /**
     * Entry layout for clvs_: string key defaulting to "" and INT64 value defaulting to 0.
     */
    static final class ChannelVersionsDefaultEntry {
        static final com.google.b.w<String, Long> defaultEntry = com.google.b.w.a(com.google.b.ak.a_2.STRING, "",
                com.google.b.ak.a_2.INT64, Long.valueOf(0));
    }

    private ChannelVersions() {
    }

    public static com.google.b.ab<ChannelVersions> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(com.google.b.o.j method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChannelVersions();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                this.clvs_.c();
                return null;
            case NEW_BUILDER:
                return new ChannelVersionsBuilder((byte) 0);
            case VISIT:
                this.clvs_ = ((com.google.b.o.k) arg0).a(this.clvs_, ((ChannelVersions) arg1).clvs_);
                com.google.b.o.i mergeFromVisitor = com.google.b.o.i.a;
                return this;
            case MERGE_FROM_STREAM:
                com.google.b.g input = (com.google.b.g) arg0;
                com.google.b.l extensionRegistry = (com.google.b.l) arg1;
                while (!done) {
                    try {
                        // Tag 0 ends the loop, as does an unhandled tag for which input.b returns
                        // false.
                        int tag = input.a();
                        if (tag != 0) {
                            // 10 = 1 << 3 | 2: one clvs_ entry per length-delimited record.
                            if (tag == 10) {
                                if (!this.clvs_.d()) {
                                    this.clvs_ = this.clvs_.b();
                                }
                                ChannelVersionsDefaultEntry.defaultEntry.a(this.clvs_, input, extensionRegistry);
                                continue;
                            }
                            if (input.b(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (com.google.b.r e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.b.r(e2.getMessage()).a(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ChannelVersions.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.b.o.b_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // One field 1 record per map entry, so an empty map sizes to 0 and writes nothing.
        for (Map.Entry<String, Long> entry : this.clvs_.entrySet()) {
            size += ChannelVersionsDefaultEntry.defaultEntry.a(1, entry.getKey(), entry.getValue());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(com.google.b.h output) throws IOException {
        for (Map.Entry<String, Long> entry : this.clvs_.entrySet()) {
            ChannelVersionsDefaultEntry.defaultEntry.a(output, 1, entry.getKey(), entry.getValue());
        }
    }

    static {
        // Freezes the shared default's map once the instance exists.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
