/*
 * Holds one immutable protobuf-lite message with five string fields and three integer fields, and
 * converts it to and from the protobuf wire format. Instances come from newBuilder(), whose
 * setters copy the message before changing it, or from parser(), which fills a fresh instance
 * through the MERGE_FROM_STREAM branch of dynamicMethod. writeTo and getSerializedSize skip every
 * field still at its default, an empty string or zero, so the two must agree field by field. Every
 * static entry point starts from DEFAULT_INSTANCE, which the static block creates and freezes
 * once.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final  class ChatMessage3 extends com.google.protobuf.GeneratedMessageLite<ChatMessage3, ChatMessage3.Builder> implements ChatMessageOrBuilder3 {
    /**
     * Shared empty message, frozen by the static block; builders and the parser start from it, and
     * MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE return it.
     */
    private static final ChatMessage3 DEFAULT_INSTANCE;
    /**
     * Created on first use in GET_PARSER; volatile so the double-checked lock hands other threads
     * a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<ChatMessage3> PARSER;
    /**
     * Each *_FIELD_NUMBER is the protobuf field number behind the tags in writeTo and
     * MERGE_FROM_STREAM; renumbering one makes already encoded data land in another field or be
     * skipped.
     */
    public static final int DATATYPE_FIELD_NUMBER = 7;
    private int dataType_;
    public static final int FR_FIELD_NUMBER = 3;
    /**
     * String fields start as "" rather than null, and the four static setters reject null, so
     * writeTo can call isEmpty on them without a null check.
     */
    public String fr_ = "";
    public static final int ID_FIELD_NUMBER = 1;
    public String id_ = "";
    public static final int MSGID_FIELD_NUMBER = 5;
    public String msgId_ = "";
    public static final int NOTICE_FIELD_NUMBER = 6;
    public String notice_ = "";
    public static final int ORIGINMSGTIME_FIELD_NUMBER = 8;
    private long originMsgTime_;
    public static final int TIME_FIELD_NUMBER = 2;
    public long time_;
    public static final int TO_FIELD_NUMBER = 4;
    public String to_ = "";

    /**
     * Private, so within this class instances come only from the static block and
     * NEW_MUTABLE_INSTANCE.
     */
    private ChatMessage3() {
    }

    /**
     * Collects field values on a private copy of the message; each setter calls copyOnWrite first
     * so the default instance and messages already built stay unchanged.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ChatMessage3, Builder> implements ChatMessageOrBuilder3 {
        private Builder() {
            // Starts pointing at the frozen default instance; the first copyOnWrite swaps in a
            // mutable copy.
            super(ChatMessage3.DEFAULT_INSTANCE);
        }

        public final Builder setTime(long value) {
            // A primitive needs no null check; zero is accepted but writeTo then leaves the field
            // out.
            copyOnWrite();
            ((ChatMessage3) this.instance).time_ = value;
            return this;
        }

        public final Builder setId(String value) {
            copyOnWrite();
            // The static setter throws NullPointerException on null after the copy has been taken,
            // leaving id_ as it was.
            ChatMessage3.setId((ChatMessage3) this.instance, value);
            return this;
        }

        public final Builder setOriginMsgTime(long value) {
            copyOnWrite();
            ((ChatMessage3) this.instance).originMsgTime_ = value;
            return this;
        }

        public final Builder setFr(String value) {
            copyOnWrite();
            ChatMessage3.setFr((ChatMessage3) this.instance, value);
            return this;
        }

        public final Builder setTo(String value) {
            copyOnWrite();
            ChatMessage3.setTo((ChatMessage3) this.instance, value);
            return this;
        }

        public final Builder setMsgId(String value) {
            copyOnWrite();
            ChatMessage3.setMsgId((ChatMessage3) this.instance, value);
            return this;
        }

        /**
         * Package-private form reached from NEW_BUILDER in dynamicMethod; the byte argument is
         * ignored.
         */
        Builder(byte b) {
            this();
        }
    }

    /**
     * Returns the single parser made lazily in GET_PARSER; each parse fills a new instance via
     * MERGE_FROM_STREAM.
     */
    public static com.google.protobuf.Parser<ChatMessage3> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Every builder starts from the default instance, so fields left unset read as "" or 0.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ChatMessage3 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single dispatch point the protobuf-lite base class calls to create instances and builders,
     * merge, parse and look up the parser; any other request throws UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Presence flag for originMsgTime_ in VISIT, set just before that field is visited from
        // this message's own value.
        boolean hasOriginMsgTime = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatMessage3();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Nothing to freeze, since every field is a String or a primitive.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            // Used for merges and copies: for each field the visitor gets whether this and the
            // other message hold a non-default value, so a merging visitor keeps this value when
            // the other's flag is false, e.g. this.id_ "a" with other id_ "" keeps "a", while
            // other "b" replaces it.
            case VISIT:
                Visitor visitor = (Visitor)arg0;
                ChatMessage3 chatMessage3 = (ChatMessage3)arg1;
                this.id_ = visitor.visitString(this.id_.isEmpty() ^ true, this.id_, chatMessage3.id_.isEmpty() ^ true, chatMessage3.id_);
                this.time_ = visitor.visitLong(this.time_ != 0, this.time_, chatMessage3.time_ != 0, chatMessage3.time_);
                this.fr_ = visitor.visitString(this.fr_.isEmpty() ^ true, this.fr_, chatMessage3.fr_.isEmpty() ^ true, chatMessage3.fr_);
                this.to_ = visitor.visitString(this.to_.isEmpty() ^ true, this.to_, chatMessage3.to_.isEmpty() ^ true, chatMessage3.to_);
                this.msgId_ = visitor.visitString(this.msgId_.isEmpty() ^ true, this.msgId_, chatMessage3.msgId_.isEmpty() ^ true, chatMessage3.msgId_);
                this.notice_ = visitor.visitString(this.notice_.isEmpty() ^ true, this.notice_, chatMessage3.notice_.isEmpty() ^ true, chatMessage3.notice_);
                this.dataType_ = visitor.visitInt(this.dataType_ != 0, this.dataType_, chatMessage3.dataType_ != 0, chatMessage3.dataType_);
                if (this.originMsgTime_ != 0) {
                    hasOriginMsgTime = true;
                }
                this.originMsgTime_ = visitor.visitLong(hasOriginMsgTime, this.originMsgTime_, chatMessage3.originMsgTime_ != 0, chatMessage3.originMsgTime_);
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            // Reads tags until tag 0, which marks end of input, or until skipField returns false
            // on an end-group tag; a tag is the field number times 8 plus the wire type, so field
            // 1 as length-delimited type 2 gives 10 and field 2 as varint type 0 gives 16.
            case MERGE_FROM_STREAM:
                boolean done = false;
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream)arg0;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // readStringRequireUtf8 rejects malformed UTF-8 with
                                // InvalidProtocolBufferException; when a tag appears twice, the
                                // later value overwrites the earlier one.
                                this.id_ = input.readStringRequireUtf8();
                                break;
                            case 16:
                                this.time_ = input.readInt64();
                                break;
                            case 26:
                                this.fr_ = input.readStringRequireUtf8();
                                break;
                            case 34:
                                this.to_ = input.readStringRequireUtf8();
                                break;
                            case 42:
                                this.msgId_ = input.readStringRequireUtf8();
                                break;
                            case 50:
                                this.notice_ = input.readStringRequireUtf8();
                                break;
                            case 56:
                                this.dataType_ = input.readInt32();
                                break;
                            case 64:
                                this.originMsgTime_ = input.readInt64();
                                break;
                            // Unknown fields are skipped and dropped, so input carrying extra
                            // field numbers still parses.
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                } else {
                                    break;
                                }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // The partly filled message rides along on the exception, rethrown
                        // unchecked because dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException ioException) {
                        // Other I/O errors are wrapped into InvalidProtocolBufferException the
                        // same way.
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                // The parsed values are held in this instance, not in the object returned here.
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            // Double-checked locking builds one parser per class on first use.
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ChatMessage3.class) {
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
     * Writes fields in field-number order and omits each empty string or zero number, so a message
     * at its defaults encodes to zero bytes; every check here must match getSerializedSize.
     */
    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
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

    @Override
    public final int getSerializedSize() {
        // memoizedSerializedSize is -1 until computed; the first result is cached, so a field
        // assigned directly after that call is not counted.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        // A string costs one tag byte, a varint length and its UTF-8 bytes, e.g. id_ "abc" adds
        // 1+1+3=5.
        int size = (!this.id_.isEmpty() ? com.google.protobuf.CodedOutputStream.computeStringSize(1, this.id_) + 0 : 0);
        if (this.time_ != 0) {
            // int64 uses a plain varint: time_ 1 costs 1+1=2 bytes, while any negative value takes
            // 10 value bytes plus the tag.
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(2, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, this.to_);
        }
        if (!this.msgId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(5, this.msgId_);
        }
        if (!this.notice_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(6, this.notice_);
        }
        if (this.dataType_ != 0) {
            // int32 values are sign-extended, so a negative dataType_ also takes 10 value bytes.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(7, this.dataType_);
        }
        if (this.originMsgTime_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(8, this.originMsgTime_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Static setters shared with the Builder; rejecting null keeps these string fields safe for
     * the isEmpty checks in writeTo and getSerializedSize.
     */
    static void setId(ChatMessage3 chatMessage3, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        chatMessage3.id_ = value;
    }

    static void setFr(ChatMessage3 chatMessage3, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        chatMessage3.fr_ = value;
    }

    static void setTo(ChatMessage3 chatMessage3, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        chatMessage3.to_ = value;
    }

    static void setMsgId(ChatMessage3 chatMessage3, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        chatMessage3.msgId_ = value;
    }

    static {
        // Builds the shared default instance when the class loads and freezes it, so builders must
        // copy it before any field changes.
        ChatMessage3 chatMessage3 = new ChatMessage3();
        DEFAULT_INSTANCE = chatMessage3;
        chatMessage3.makeImmutable();
    }
}
