/*
 * Protobuf-lite message with no fields. Every runtime request goes through the dynamicMethod
 * switch, which creates instances and builders, parses by skipping all input and hands out a
 * lazily made shared parser. One immutable default instance, built in the static block, backs the
 * builder, the parser and most switch results. Its serialized form is zero bytes, so writeTo emits
 * nothing.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final class EmptyMessage extends
        com.google.protobuf.GeneratedMessageLite<EmptyMessage, EmptyMessage.EmptyMessageBuilder> implements
        EmptyMessageOrBuilder {
    private static final EmptyMessage DEFAULT_INSTANCE;
    /**
     * Created on the first GET_PARSER request. It is volatile so that the double-checked locking
     * below hands other threads a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<EmptyMessage> PARSER;

    private EmptyMessage() {
    }

    public static com.google.protobuf.Parser<EmptyMessage> parser() {
        // getParserForType dispatches to dynamicMethod with GET_PARSER, so the first call creates
        // the shared parser.
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // The runtime calls this single entry point with a MethodToInvoke value; any value not
        // handled here ends in UnsupportedOperationException.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new EmptyMessage();
            }
            case IS_INITIALIZED: {
                // A non-null answer reports the message as initialized; with no required fields
                // there is nothing to check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new EmptyMessageBuilder();
            }
            case VISIT: {
                // Merging has no fields to visit, so the message itself is the result.
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag returns 0 at end of input, which ends the loop. skipField
                        // returns false on an end-group tag, which also ends it.
                        int tag = input.readTag();
                        // the message has no fields, so every tag is skipped
                        if (tag != 0 && input.skipField(tag)) {
                            continue;
                        }
                        done = true;
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so parse failures are
                        // wrapped unchecked with the partly read message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (EmptyMessage.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<EmptyMessage>(
                                            DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Caches zero so that later calls return at the -1 check.
        this.memoizedSerializedSize = 0;
        return 0;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream codedOutputStream) {
    }

    static {
        DEFAULT_INSTANCE = new EmptyMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class EmptyMessageBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<EmptyMessage, EmptyMessageBuilder> implements
            EmptyMessageOrBuilder {
        private EmptyMessageBuilder() {
            super(EmptyMessage.DEFAULT_INSTANCE);
        }
    }
}
