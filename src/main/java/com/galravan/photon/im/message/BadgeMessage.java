/*
 * Holds one 32-bit integer badge as a protobuf lite message at field number 1, and turns it to and
 * from the protobuf wire format. The library calls dynamicMethod to create instances, merge, parse
 * and look up the parser, while writeTo and getSerializedSize must agree on the bytes produced.
 * One frozen default instance seeds the parser and every builder, and BadgeBuilder copies it
 * before each change.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class BadgeMessage extends GeneratedMessageLite<BadgeMessage, BadgeMessage.BadgeBuilder> implements BadgeMarker {
    private static final BadgeMessage DEFAULT_INSTANCE;
    public static final int CURRENTBADGE_FIELD_NUMBER = 1;
    private static volatile Parser<BadgeMessage> PARSER;
    /**
     * Zero means unset: it is never written, and a merge does not take it as present.
     */
    private int currentBadge_;

    private BadgeMessage() {
    }

    /**
     * Starts from the shared default, so the first setter call makes the builder's own copy before
     * writing.
     */
    public static BadgeBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<BadgeMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        DEFAULT_INSTANCE = new BadgeMessage();
        // Frozen right after creation so that no builder or merge can change the shared default.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean hasBadge = true;
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BadgeMessage();
            case IS_INITIALIZED:
                // A non-null result tells the library the message is initialized; with no required
                // fields this holds for every instance.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Nothing to freeze, because the only field is a primitive.
                return null;
            case NEW_BUILDER:
                return new BadgeBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                BadgeMessage other = (BadgeMessage) arg1;
                if (this.currentBadge_ == 0) {
                    hasBadge = false;
                }
                // With the merge visitor a present value in other wins and otherwise this one is
                // kept: merging badge 5 into 3 gives 5, and merging 0 into 3 keeps 3.
                this.currentBadge_ = visitor.visitInt(hasBadge, this.currentBadge_, other.currentBadge_ == 0 ? false : true, other.currentBadge_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // tag 0 marks the end of the input; unknown fields are skipped
                        if (tag != 0) {
                            // Tag 8 is field 1 with wire type 0 (varint), since (1 << 3) | 0 = 8;
                            // a repeated occurrence overwrites the earlier value.
                            if (tag == 8) {
                                this.currentBadge_ = input.readInt32();
                                continue;
                            }
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        // Reached on tag 0, or when skipField returns false, which it does for an
                        // end-group tag.
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave as unchecked exceptions, carrying the partly filled
                        // message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Other I/O errors become an InvalidProtocolBufferException that keeps
                        // only their message text.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field creates the parser at most once,
                // even under concurrent calls.
                if (PARSER == null) {
                    synchronized (BadgeMessage.class) {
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

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Zero is the default and stays off the wire, so an unset badge and a zero badge both
        // encode to zero bytes.
        if (this.currentBadge_ != 0) {
            output.writeInt32(1, this.currentBadge_);
        }
    }

    @Override
    public final int getSerializedSize() {
        // -1 marks a size not yet computed. Badge 5 gives 2 bytes (one tag byte, one varint byte).
        // A negative badge gives 11, because a negative int32 is sign-extended to a 10-byte
        // varint.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.currentBadge_ != 0) {
            size = 0 + CodedOutputStream.computeInt32Size(1, this.currentBadge_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public static final class BadgeBuilder extends GeneratedMessageLite.Builder<BadgeMessage, BadgeBuilder> implements BadgeMarker {
        private BadgeBuilder() {
            super(BadgeMessage.DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite gives the builder a private instance first, so messages already built keep
         * their old value; any int is accepted, and zero clears the field.
         */
        public final BadgeBuilder setCurrentBadge(int value) {
            copyOnWrite();
            ((BadgeMessage) this.instance).currentBadge_ = value;
            return this;
        }
    }
}
