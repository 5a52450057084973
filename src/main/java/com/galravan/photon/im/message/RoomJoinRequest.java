/*
 * Protobuf-lite message for joining a room: string id as field 1, string roomId as field 2 and
 * int64 time as field 3. The dynamicMethod switch serves all runtime requests: it makes instances
 * and builders, merges field by field, parses a stream and lazily builds a shared parser. Empty
 * strings and a zero time are left off the wire. The builder copies on write from the immutable
 * default instance built in the static block and sets the two string fields.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final class RoomJoinRequest extends
        com.google.protobuf.GeneratedMessageLite<RoomJoinRequest, RoomJoinRequest.RoomJoinRequestBuilder> implements
        RoomJoinRequestOrBuilder {
    private static final RoomJoinRequest DEFAULT_INSTANCE;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * These fields are private, so only this class and its nested builder read or write them.
     */
    private String id_;
    public static final int ROOMID_FIELD_NUMBER = 2;
    private String roomId_;
    public static final int TIME_FIELD_NUMBER = 3;
    private long time_;
    private static volatile com.google.protobuf.Parser<RoomJoinRequest> PARSER;

    /**
     * Both strings start empty, so every isEmpty check can treat them as unset without a null
     * test.
     */
    private RoomJoinRequest() {
        this.id_ = "";
        this.roomId_ = "";
    }

    public static RoomJoinRequestBuilder newBuilder() {
        // The builder starts from the default instance and copies it on the first write.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static com.google.protobuf.Parser<RoomJoinRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RoomJoinRequest();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // There are no list fields, so there is nothing to freeze.
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new RoomJoinRequestBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                RoomJoinRequest roomJoinRequest = (RoomJoinRequest) arg1;
                // On a merge, a non-empty or non-zero value in the other request replaces this
                // one; an empty or zero value keeps the value here.
                this.id_ =
                        visitor.visitString(!this.id_.isEmpty(), this.id_, !roomJoinRequest.id_.isEmpty(), roomJoinRequest.id_);
                this.roomId_ =
                        visitor.visitString(!this.roomId_.isEmpty(), this.roomId_, !roomJoinRequest.roomId_.isEmpty(), roomJoinRequest.roomId_);
                this.time_ =
                        visitor.visitLong(this.time_ != 0, this.time_, roomJoinRequest.time_ != 0, roomJoinRequest.time_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tags 10 and 18 are fields 1 and 2 as length-delimited strings (1 << 3 |
                        // 2 and 2 << 3 | 2). Tag 24 is field 3 as a varint (3 << 3 | 0).
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                this.id_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                this.roomId_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 24: {
                                this.time_ = input.readInt64();
                                break;
                            }
                            default: {
                                // skipField returns false on an end-group tag, which stops
                                // parsing; otherwise the unknown field is dropped and reading
                                // continues.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Errors are wrapped unchecked and carry the partly parsed request.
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
                // Double-checked locking on the class, with a volatile field, ensures one parser
                // is made; later callers skip the lock.
                if (PARSER == null) {
                    synchronized (RoomJoinRequest.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<RoomJoinRequest>(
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
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        i = 0;
        // The total starts from field 1. Example: id "u1" and roomId "r9" cost 4 bytes each (tag,
        // length and two chars), and a time of 5 adds 2, giving 10 in all.
        if (this.id_.isEmpty()) {
            i = 0;
        } else {
            i = com.google.protobuf.CodedOutputStream.computeStringSize(1, this.id_) + 0;
        }
        if (!this.roomId_.isEmpty()) {
            i += com.google.protobuf.CodedOutputStream.computeStringSize(2, this.roomId_);
        }
        if (this.time_ != 0) {
            i += com.google.protobuf.CodedOutputStream.computeInt64Size(3, this.time_);
        }
        this.memoizedSerializedSize = i;
        return i;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream codedOutputStream) throws IOException {
        // Fields are written in field order with the same empty and zero checks as the size, so
        // the cached size matches the bytes written.
        if (!this.id_.isEmpty()) {
            codedOutputStream.writeString(1, this.id_);
        }
        if (!this.roomId_.isEmpty()) {
            codedOutputStream.writeString(2, this.roomId_);
        }
        if (this.time_ != 0) {
            codedOutputStream.writeInt64(3, this.time_);
        }
    }

    static {
        DEFAULT_INSTANCE = new RoomJoinRequest();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class RoomJoinRequestBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<RoomJoinRequest, RoomJoinRequestBuilder> implements
            RoomJoinRequestOrBuilder {
        private RoomJoinRequestBuilder() {
            super(RoomJoinRequest.DEFAULT_INSTANCE);
        }

        public final RoomJoinRequestBuilder setId(String id) {
            // copyOnWrite comes before the null check, so a null id throws without changing the
            // stored value.
            copyOnWrite();
            if (id == null) {
                throw new NullPointerException();
            }
            this.instance.id_ = id;
            return this;
        }

        public final RoomJoinRequestBuilder setRoomId(String roomId) {
            // As with setId, an empty string is accepted and is then left off the wire.
            copyOnWrite();
            if (roomId == null) {
                throw new NullPointerException();
            }
            this.instance.roomId_ = roomId;
            return this;
        }
    }
}
