/*
 * Carries three fields, the strings id and roomId and a 64-bit time, as a protocol buffers lite
 * message. The Builder sets fields on a copy of the shared default, the parser fills an instance
 * through the MERGE_FROM_STREAM branch of dynamicMethod, and getSerializedSize and writeTo share
 * one skip rule so an empty string or a zero time takes no bytes.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.Parser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

public final class RoomMessage extends GeneratedMessageLite<RoomMessage, RoomMessage.Builder> implements RoomMessageOrBuilder {
    public static final int ID_FIELD_NUMBER = 1;
    private static final RoomMessage DEFAULT_INSTANCE = new RoomMessage();
    private static volatile Parser<RoomMessage> PARSER = null;
    public static final int ROOMID_FIELD_NUMBER = 2;
    public static final int TIME_FIELD_NUMBER = 3;
    /**
     * Kept non-null because the setters reject null; empty counts as unset and is never written.
     */
    private String id_ = "";
    private String roomId_ = "";
    /**
     * Encoded as a signed 64-bit varint; 0 is the unset value.
     */
    private long time_;

    private RoomMessage() {
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    private void setId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.id_ = value;
    }

    public static Parser<RoomMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setRoomId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.roomId_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new RoomMessage();
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                RoomMessage other = (RoomMessage) arg1;
                // Has-value flags for both sides: non-empty strings and a non-zero time count as
                // set.
                this.id_ = visitor.visitString(this.id_.isEmpty() ^ true, this.id_, other.id_.isEmpty() ^ true, other.id_);
                this.roomId_ = visitor.visitString(this.roomId_.isEmpty() ^ true, this.roomId_, other.roomId_.isEmpty() ^ true, other.roomId_);
                this.time_ = visitor.visitLong(this.time_ != 0, this.time_, other.time_ != 0, other.time_);
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                // Reads until tag 0 or until input.skipField(tag) returns false. A field that appears
                // twice keeps its last value.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tags 10 and 18 are fields 1 and 2 as length-delimited strings (1 <<
                            // 3 | 2 = 10), and 24 is field 3 as a varint (3 << 3 | 0).
                            if (tag == 10) {
                                this.id_ = input.readStringRequireUtf8();
                            } else if (tag == 18) {
                                this.roomId_ = input.readStringRequireUtf8();
                            } else if (tag == 24) {
                                this.time_ = input.readInt64();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped unchecked with the partly read message attached, since
                        // dynamicMethod declares no checked exception.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Other I/O errors become InvalidProtocolBufferException first, so callers
                        // see one exception type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the class; PARSER is volatile, so a thread that sees
                // it non-null sees it fully built.
                if (PARSER == null) {
                    synchronized (RoomMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached by MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE; the merge result lives in this,
        // not in the return value.
        return DEFAULT_INSTANCE;
    }

    @Override
    public final int getSerializedSize() {
        // -1 marks no cached size; later calls return the stored value without recounting.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.id_.isEmpty()) {
            // Worked example: id "r1" takes 1 tag byte + 1 length byte + 2 = 4 bytes, and time 1
            // adds 1 + 1 = 2, for 6 in all.
            size = 0 + CodedOutputStream.computeStringSize(1, this.id_);
        }
        if (!this.roomId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, this.roomId_);
        }
        // A negative time is encoded as a 10-byte varint, so it costs 11 bytes with its tag.
        if (this.time_ != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.time_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Same order and skip conditions as getSerializedSize, so the bytes written match the
        // cached size.
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        if (!this.roomId_.isEmpty()) {
            output.writeString(2, this.roomId_);
        }
        if (this.time_ != 0) {
            output.writeInt64(3, this.time_);
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter calls copyOnWrite before changing a field, so DEFAULT_INSTANCE and messages
     * already built stay unchanged, and returns this for chaining.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<RoomMessage, RoomMessage.Builder> implements RoomMessageOrBuilder {
        private Builder() {
            super(RoomMessage.DEFAULT_INSTANCE);
        }

        public final Builder setTime(long value) {
            copyOnWrite();
            instance.time_ = value;
            return this;
        }

        public final Builder setId(String value) {
            copyOnWrite();
            instance.setId(value);
            return this;
        }

        public final Builder setRoomId(String value) {
            copyOnWrite();
            instance.setRoomId(value);
            return this;
        }
    }
}
