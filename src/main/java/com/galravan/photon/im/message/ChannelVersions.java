/*
 * Holds a protobuf-lite message whose one field, number 1, maps string keys to 64-bit integer
 * values. The map is filled only by parsing, because the builder declares no setters of its own.
 * Bytes pass through the MERGE_FROM_STREAM branch of dynamicMethod into clvs_, and
 * getSerializedSize and writeTo encode the map back as one length-delimited entry per key. The
 * shared DEFAULT_INSTANCE is frozen in the static block, so any write to the map must first take a
 * mutable copy.
 */
package com.galravan.photon.im.message;

import java.io.IOException;
import java.util.Map;

public final class ChannelVersions extends com.google.protobuf.GeneratedMessageLite<ChannelVersions, ChannelVersions.ChannelVersionsBuilder> implements ChannelVersionsOrBuilder {
    public static final int CLVS_FIELD_NUMBER = 1;
    /**
     * Created on the first GET_PARSER request; volatile so the double-checked locking there hands
     * other threads a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<ChannelVersions> PARSER = null;
    /**
     * Empty message that builders start from; the static block makes its map immutable after this
     * constructor runs.
     */
    private static final ChannelVersions DEFAULT_INSTANCE = new ChannelVersions();
    /**
     * Starts as com.google.protobuf.MapFieldLite.emptyMapField(). Parsing replaces it with b() before inserting when d() is
     * false.
     */
    private com.google.protobuf.MapFieldLite<String, Long> clvs_ = com.google.protobuf.MapFieldLite.emptyMapField();

    /**
     * Starts from DEFAULT_INSTANCE and adds no field setters of its own.
     */
    public static final class ChannelVersionsBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<ChannelVersions, ChannelVersionsBuilder> implements ChannelVersionsOrBuilder {
        private ChannelVersionsBuilder() {
            super(ChannelVersions.DEFAULT_INSTANCE);
        }

        /**
         * Used by the NEW_BUILDER branch of dynamicMethod; the byte argument is ignored.
         */
        ChannelVersionsBuilder(byte b) {
            this();
        }
    }

    static final class ChannelVersionsDefaultEntry {
        /**
         * Entry layout of a string key and an int64 value, defaulting to empty and zero; parsing,
         * sizing and writing all go through it, so the three agree on the encoding.
         */
        static final com.google.protobuf.MapEntryLite<String, Long> defaultEntry = com.google.protobuf.MapEntryLite.newDefaultInstance(com.google.protobuf.WireFormat.FieldType.STRING, "",
                com.google.protobuf.WireFormat.FieldType.INT64, Long.valueOf(0));
    }

    private ChannelVersions() {
    }

    public static com.google.protobuf.Parser<ChannelVersions> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChannelVersions();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing the map is what makes DEFAULT_INSTANCE, and any message this runs on,
                // need a mutable copy before later inserts.
                this.clvs_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new ChannelVersionsBuilder((byte) 0);
            case VISIT:
                // The visitor picks the resulting map from this message's and the other message's
                // clvs_.
                this.clvs_ = ((com.google.protobuf.GeneratedMessageLite.Visitor) arg0).visitMap(this.clvs_, ((ChannelVersions) arg1).clvs_);
                com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 10 is field 1 with wire type 2, that is (1 << 3) | 2, carrying
                            // one map entry; a key seen twice is put into the same map, so the
                            // later value wins.
                            if (tag == 10) {
                                // The field may still hold the frozen empty map, so it is swapped
                                // for a mutable copy before the first insert.
                                if (!this.clvs_.isMutable()) {
                                    this.clvs_ = this.clvs_.mutableCopy();
                                }
                                ChannelVersionsDefaultEntry.defaultEntry.parseInto(this.clvs_, input, extensionRegistry);
                                continue;
                            }
                            // Unknown fields are skipped; skipField returns false on an end-group
                            // tag, which ends the loop just as tag 0 does.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Parse errors leave as unchecked exceptions that carry the partly filled
                        // message; plain I/O errors are first wrapped as
                        // InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ChannelVersions.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
        // memoizedSerializedSize is -1 until computed; the cached value is reused afterwards, so
        // the message must not change once sized.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (Map.Entry<String, Long> entry : this.clvs_.entrySet()) {
            // Each entry counts as an embedded message under field 1, including its tag and length
            // prefix.
            size += ChannelVersionsDefaultEntry.defaultEntry.computeMessageSize(1, entry.getKey(), entry.getValue());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        for (Map.Entry<String, Long> entry : this.clvs_.entrySet()) {
            // Entries are written in the map's iteration order, with the same per-entry encoding
            // that getSerializedSize measured.
            ChannelVersionsDefaultEntry.defaultEntry.serializeTo(output, 1, entry.getKey(), entry.getValue());
        }
    }

    static {
        // Runs after DEFAULT_INSTANCE is built, so the shared default's map rejects writes from
        // then on.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
