/*
 * Defines a protobuf-lite message with no fields: it encodes to zero bytes, and parsing reads and
 * discards every field it meets. Its Builder and its parser both start from DEFAULT_INSTANCE,
 * which the static block creates and freezes, and dynamicMethod answers the base class's requests
 * for instances, builders, merging and the parser.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final  class EmptyMessage2 extends com.google.protobuf.GeneratedMessageLite<EmptyMessage2, EmptyMessage2.Builder> implements EmptyMessageOrBuilder2 {
    private static final EmptyMessage2 DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<EmptyMessage2> PARSER;

    /**
     * Private, so within this class instances come only from the static block and
     * NEW_MUTABLE_INSTANCE.
     */
    private EmptyMessage2() {
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<EmptyMessage2, Builder> implements EmptyMessageOrBuilder2 {
        private Builder() {
            super(EmptyMessage2.DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    public static com.google.protobuf.Parser<EmptyMessage2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EmptyMessage2();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            // With no fields to merge, visiting leaves this unchanged.
            case VISIT:
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                boolean done = false;
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream)arg0;
                while (!done) {
                    try {
                        // Every nonzero tag is skipped, so input that does carry fields still
                        // parses to an empty message; tag 0 ends the input and an end-group tag
                        // makes skipField return false.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Errors carry the message being filled and are rethrown unchecked, since
                        // dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException ioException) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            // Double-checked locking on the volatile PARSER creates one parser on first use.
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (EmptyMessage2.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Nothing to write, as the message has no fields.
     */
    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) {
    }

    @Override
    public final int getSerializedSize() {
        // The size is always 0; it is still cached with -1 meaning not yet computed, the same rule
        // ChatMessage3 follows.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        this.memoizedSerializedSize = 0;
        return 0;
    }

    static {
        // Default instance created once and frozen; builders and the parser start from it.
        EmptyMessage2 emptyMessage2 = new EmptyMessage2();
        DEFAULT_INSTANCE = emptyMessage2;
        emptyMessage2.makeImmutable();
    }
}
