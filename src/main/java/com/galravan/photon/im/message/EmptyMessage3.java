/*
 * A protobuf lite message with no fields: parsing skips every field it meets, serialization writes
 * nothing, and the size is zero. Creation, parsing and parser lookup run through dynamicMethod as
 * for other lite messages, with one frozen default instance seeding the builder and the parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class EmptyMessage3 extends GeneratedMessageLite<EmptyMessage3, EmptyMessage3.EmptyMessageBuilder> implements EmptyMessageMarker {
    private static final EmptyMessage3 DEFAULT_INSTANCE;
    private static volatile Parser<EmptyMessage3> PARSER;

    private EmptyMessage3() {
    }

    public static Parser<EmptyMessage3> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        DEFAULT_INSTANCE = new EmptyMessage3();
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EmptyMessage3();
            case IS_INITIALIZED:
                // A non-null result tells the library the message is initialized, which holds
                // because there are no fields.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // With no fields there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new EmptyMessageBuilder();
            case VISIT:
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                // With no fields there is nothing to merge, so the visit returns this unchanged.
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // no known fields: stop at end of input or at a field that cannot be skipped
                        if (tag == 0 || !input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave as unchecked exceptions carrying the partly read
                        // message; other I/O errors become an InvalidProtocolBufferException
                        // first.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field creates the parser at most once.
                if (PARSER == null) {
                    synchronized (EmptyMessage3.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Writes no bytes; fields skipped while parsing are not kept, so parsing and then writing
     * drops them.
     */
    @Override
    public final void writeTo(CodedOutputStream output) {
    }

    /**
     * Every call yields 0; after the first call the cached value is returned without storing it
     * again.
     */
    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        this.memoizedSerializedSize = 0;
        return 0;
    }

    /**
     * Declares no setters, so each message this builder builds has the same content as the
     * default.
     */
    public static final class EmptyMessageBuilder extends GeneratedMessageLite.Builder<EmptyMessage3, EmptyMessageBuilder> implements EmptyMessageMarker {
        private EmptyMessageBuilder() {
            super(EmptyMessage3.DEFAULT_INSTANCE);
        }
    }
}
