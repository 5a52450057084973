/*
 * Holds one chat message record of eight fields (five strings and three numbers) and reads and
 * writes it in protobuf binary form through the lite runtime. The protobuf base class drives the
 * class through dynamicMethod. It asks that method for fresh instances, builders and the shared
 * parser, and calls it to merge from a CodedInputStream or to combine two messages field by field.
 * getSerializedSize and writeTo must test the same fields, in the same order, with the same
 * zero-or-empty rule, because the bytes written must match the computed size. A Builder starts
 * from the shared frozen default instance and takes its own copy before its first change.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A field counts as set only when it is non-zero or non-empty. Default values are therefore never
 * written, and a parsed zero cannot be told apart from an absent field.
 */
public final class ChatMessage4 extends
        GeneratedMessageLite<ChatMessage4, ChatMessage4.Builder> implements
        ChatMessageOrBuilder4 {
    /**
     * Field numbers match the tags in the stream reader, where tag = number * 8 + wire type. For
     * example, id (field 1, length-delimited type 2) is tag 10 and time (field 2, varint type 0)
     * is tag 16.
     */
    public static final int ID_FIELD_NUMBER = 1;
    public static final int TIME_FIELD_NUMBER = 2;
    public static final int FR_FIELD_NUMBER = 3;
    public static final int TO_FIELD_NUMBER = 4;
    public static final int MSGID_FIELD_NUMBER = 5;
    public static final int NOTICE_FIELD_NUMBER = 6;
    public static final int DATATYPE_FIELD_NUMBER = 7;
    public static final int ORIGINMSGTIME_FIELD_NUMBER = 8;
    /**
     * Created once and frozen in the static block; it seeds every Builder and is the parser's
     * template, so it must not be mutated.
     */
    private static final ChatMessage4 DEFAULT_INSTANCE;
    /**
     * Built lazily under a lock in GET_PARSER; volatile so a thread passing the unlocked check
     * sees a fully built parser.
     */
    private static volatile Parser<ChatMessage4> PARSER;

    static {
        DEFAULT_INSTANCE = new ChatMessage4();
        DEFAULT_INSTANCE.makeImmutable();
    }

    private int dataType_;
    private long originMsgTime_;

    public long time_;
    /**
     * Strings start empty rather than null, which the isEmpty checks in visiting and serialization
     * depend on.
     */
    public String id_ = "";

    public String fr_ = "";

    public String to_ = "";

    public String msgId_ = "";

    public String notice_ = "";

    private ChatMessage4() {
    }

    /**
     * The builder starts from the default instance; the setters' copyOnWrite gives it a private
     * copy before writing.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ChatMessage4 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ChatMessage4> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Cases that return directly skip the final return of the default instance at the end of
        // the method.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatMessage4();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Combines this message with other field by field. Each call passes whether each side
            // is set (non-empty string or non-zero number), and the visitor picks the resulting
            // value, so the outcome depends on the visitor the runtime supplies.
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                ChatMessage4 other = (ChatMessage4) arg1;
                this.id_ = visitor.visitString(!this.id_.isEmpty(), this.id_, !other.id_.isEmpty(), other.id_);
                this.time_ = visitor.visitLong(this.time_ != 0, this.time_, other.time_ != 0, other.time_);
                this.fr_ = visitor.visitString(!this.fr_.isEmpty(), this.fr_, !other.fr_.isEmpty(), other.fr_);
                this.to_ = visitor.visitString(!this.to_.isEmpty(), this.to_, !other.to_.isEmpty(), other.to_);
                this.msgId_ = visitor.visitString(!this.msgId_.isEmpty(), this.msgId_, !other.msgId_.isEmpty(), other.msgId_);
                this.notice_ = visitor.visitString(!this.notice_.isEmpty(), this.notice_, !other.notice_.isEmpty(), other.notice_);
                this.dataType_ = visitor.visitInt(this.dataType_ != 0, this.dataType_, other.dataType_ != 0, other.dataType_);
                this.originMsgTime_ = visitor.visitLong(this.originMsgTime_ != 0, this.originMsgTime_, other.originMsgTime_ != 0, other.originMsgTime_);
                MergeFromVisitor unused = MergeFromVisitor.INSTANCE;
                return this;
            // Reads fields until the input ends. A field that appears twice keeps its last value,
            // and unrecognized tags are skipped and not kept.
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 10 is field 1 as a string; 26, 34, 42 and 50 are fields 3 to 6
                            // (number * 8 + 2). 16, 56 and 64 are the varint fields 2, 7 and 8.
                            if (tag == 10) {
                                this.id_ = input.readStringRequireUtf8();
                            } else if (tag == 16) {
                                this.time_ = input.readInt64();
                            } else if (tag == 26) {
                                this.fr_ = input.readStringRequireUtf8();
                            } else if (tag == 34) {
                                this.to_ = input.readStringRequireUtf8();
                            } else if (tag == 42) {
                                this.msgId_ = input.readStringRequireUtf8();
                            } else if (tag == 50) {
                                this.notice_ = input.readStringRequireUtf8();
                            } else if (tag == 56) {
                                this.dataType_ = input.readInt32();
                            } else if (tag == 64) {
                                this.originMsgTime_ = input.readInt64();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            // tag 0 marks the end of the input
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both failure kinds are rethrown unchecked, carrying this partly filled
                        // message so the caller can see what was read before the error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(
                                e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The unlocked test avoids synchronizing on every call; the locked test keeps two
                // threads from each creating a parser.
                if (PARSER == null) {
                    synchronized (ChatMessage4.class) {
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
        // A value of -1 means not yet computed; after the first call, the stored total is returned
        // without recounting. Example: id "abc" costs 1 tag byte + 1 length byte + 3 bytes = 5,
        // and time 1 adds 1 tag byte + 1 varint byte = 2, for a size of 7.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.id_.isEmpty()) {
            size = 0 + CodedOutputStream.computeStringSize(1, this.id_);
        }
        if (this.time_ != 0) {
            size += CodedOutputStream.computeInt64Size(2, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, this.to_);
        }
        if (!this.msgId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.msgId_);
        }
        if (!this.notice_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, this.notice_);
        }
        if (this.dataType_ != 0) {
            size += CodedOutputStream.computeInt32Size(7, this.dataType_);
        }
        if (this.originMsgTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(8, this.originMsgTime_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Writes fields in ascending number order with the same skip rules as getSerializedSize,
        // so the bytes written equal the computed size.
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        if (this.time_ != 0) {
            output.writeInt64(2, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            output.writeString(3, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            output.writeString(4, this.to_);
        }
        if (!this.msgId_.isEmpty()) {
            output.writeString(5, this.msgId_);
        }
        if (!this.notice_.isEmpty()) {
            output.writeString(6, this.notice_);
        }
        if (this.dataType_ != 0) {
            output.writeInt32(7, this.dataType_);
        }
        if (this.originMsgTime_ != 0) {
            output.writeInt64(8, this.originMsgTime_);
        }
    }

    /**
     * Edits its own copy of a message; each setter returns this for chaining.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ChatMessage4, Builder> implements ChatMessageOrBuilder4 {
        private Builder() {
            super(ChatMessage4.DEFAULT_INSTANCE);
        }

        public final Builder setTime(long value) {
            // copyOnWrite gives this builder its own instance before writing, so the default
            // instance it started from is not altered.
            copyOnWrite();
            instance.time_ = value;
            return this;
        }

        public final Builder setId(String value) {
            copyOnWrite();
            // Null is rejected with NullPointerException. An empty string clears the field, which
            // then is not serialized.
            if (value == null) {
                throw new NullPointerException();
            } else {
                instance.id_=value;
                return this;
            }
        }

        public final Builder setFr(String value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            } else {
                instance.fr_=value;
                return this;
            }
        }

        public final Builder setTo(String value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            } else {
                instance.to_=value;
                return this;
            }
        }

        public final Builder setMsgId(String value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            } else {
                instance.msgId_=value;
                return this;
            }
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        Builder(byte b) {
            this();
        }
    }
}
