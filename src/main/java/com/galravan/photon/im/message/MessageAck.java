/*
 * Holds an acknowledgement record with a string id, a return type, a time, an integer ec, a string
 * em and a data type. It reads and writes this record in protobuf binary form through the lite
 * runtime. The runtime calls dynamicMethod for new instances, builders, the lazily created parser,
 * stream merging and field-by-field visiting. A field counts as set only when it is non-zero or
 * non-empty. getSerializedSize and writeTo apply that rule in the same field order, so the
 * computed size matches the bytes written.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class MessageAck extends
        GeneratedMessageLite<MessageAck, MessageAck.Builder> implements
        MessageAckOrBuilder {
    public static final int ID_FIELD_NUMBER = 1;
    public static final int RETTYPE_FIELD_NUMBER = 2;
    public static final int TIME_FIELD_NUMBER = 3;
    public static final int EC_FIELD_NUMBER = 4;
    public static final int EM_FIELD_NUMBER = 5;
    public static final int DATATYPE_FIELD_NUMBER = 6;
    /**
     * Frozen in the static block and used as the template for builders and the parser.
     */
    private static final MessageAck DEFAULT_INSTANCE;
    /**
     * Built lazily under a lock in GET_PARSER; volatile so a thread passing the unlocked check
     * sees a fully built parser.
     */
    private static volatile Parser<MessageAck> PARSER;

    static {
        DEFAULT_INSTANCE = new MessageAck();
        DEFAULT_INSTANCE.makeImmutable();
    }

    private int dataType_;
    private int ec_;
    private int retType_;
    private long time_;
    /**
     * Strings start empty rather than null, which the isEmpty checks in visiting and serialization
     * depend on.
     */
    private String id_ = "";
    private String em_ = "";

    private MessageAck() {
    }

    public static Parser<MessageAck> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Starts true and is cleared in VISIT only when other's dataType is 0. This gives the same
        // presence flag that the other fields compute inline.
        boolean otherHasDataType = true;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MessageAck();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Combines this message with other field by field. Each call passes whether each side
            // is set and lets the supplied visitor choose the resulting value.
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                MessageAck other = (MessageAck) arg1;
                this.id_ = visitor.visitString(!this.id_.isEmpty(), this.id_, !other.id_.isEmpty(), other.id_);
                this.retType_ = visitor.visitInt(this.retType_ != 0, this.retType_, other.retType_ != 0, other.retType_);
                this.time_ = visitor.visitLong(this.time_ != 0, this.time_, other.time_ != 0, other.time_);
                this.ec_ = visitor.visitInt(this.ec_ != 0, this.ec_, other.ec_ != 0, other.ec_);
                this.em_ = visitor.visitString(!this.em_.isEmpty(), this.em_, !other.em_.isEmpty(), other.em_);
                // equals holds whether this message's dataType is set.
                boolean equals = this.dataType_ != 0;
                if (other.dataType_ == 0) {
                    otherHasDataType = false;
                }
                this.dataType_ = visitor.visitInt(equals, this.dataType_, otherHasDataType, other.dataType_);
                MergeFromVisitor unused = MergeFromVisitor.INSTANCE;
                return this;
            // Reads fields until the input ends. A repeated field keeps its last value, and
            // unrecognized tags are skipped and not kept.
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 10 and 42 are fields 1 and 5 as strings (number * 8 + 2). 16, 24, 32
                            // and 48 are fields 2, 3, 4 and 6 as varints (number * 8).
                            if (tag == 10) {
                                this.id_ = input.readStringRequireUtf8();
                            } else if (tag == 16) {
                                this.retType_ = input.readInt32();
                            } else if (tag == 24) {
                                this.time_ = input.readInt64();
                            } else if (tag == 32) {
                                this.ec_ = input.readInt32();
                            } else if (tag == 42) {
                                this.em_ = input.readStringRequireUtf8();
                            } else if (tag == 48) {
                                this.dataType_ = input.readInt32();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            // tag 0 marks the end of the input
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both failure kinds are rethrown unchecked, carrying this partly filled
                        // message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The unlocked test avoids synchronizing on every call; the locked test keeps two
                // threads from each creating a parser.
                if (PARSER == null) {
                    synchronized (MessageAck.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached after stream merging and for GET_DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE;
    }

    @Override
    public final int getSerializedSize() {
        // A value of -1 means not yet computed; later calls reuse the stored total. Example:
        // retType 1 costs 1 tag byte + 1 varint byte = 2, and ec 300 costs 1 tag byte + 2 varint
        // bytes = 3, for a size of 5.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.id_.isEmpty()) {
            size = 0 + CodedOutputStream.computeStringSize(1, this.id_);
        }
        if (this.retType_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.retType_);
        }
        if (this.time_ != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.time_);
        }
        if (this.ec_ != 0) {
            size += CodedOutputStream.computeInt32Size(4, this.ec_);
        }
        if (!this.em_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.em_);
        }
        if (this.dataType_ != 0) {
            size += CodedOutputStream.computeInt32Size(6, this.dataType_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Same fields, order and skip rules as getSerializedSize, so the output length equals the
        // computed size.
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        if (this.retType_ != 0) {
            output.writeInt32(2, this.retType_);
        }
        if (this.time_ != 0) {
            output.writeInt64(3, this.time_);
        }
        if (this.ec_ != 0) {
            output.writeInt32(4, this.ec_);
        }
        if (!this.em_.isEmpty()) {
            output.writeString(5, this.em_);
        }
        if (this.dataType_ != 0) {
            output.writeInt32(6, this.dataType_);
        }
    }

    /**
     * Builder over a copy of MessageAck, created by the runtime through NEW_BUILDER.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<MessageAck, Builder> implements MessageAckOrBuilder {
        private Builder() {
            super(MessageAck.DEFAULT_INSTANCE);
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        Builder(byte b) {
            this();
        }
    }
}
