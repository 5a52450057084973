/*
 * Protobuf-lite message for a read receipt, holding fields 1 to 6: string id, int64 time, strings
 * fr and to, a repeated string list of message ids and a repeated int32 list of data types. All
 * runtime requests pass through dynamicMethod, which makes instances and builders, merges field by
 * field, parses a stream and lazily builds a shared parser. Scalars are left off the wire when
 * empty or zero, and each list element is written with its own tag. The static block freezes a
 * default instance whose empty lists are shared, so parsing and the builder copy a list before
 * adding to it.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final class ReadReceipt extends
        com.google.protobuf.GeneratedMessageLite<ReadReceipt, ReadReceipt.ReadReceiptBuilder> implements
        ReadReceiptOrBuilder {
    private static final ReadReceipt DEFAULT_INSTANCE;
    public static final int ID_FIELD_NUMBER = 1;
    public String id_;
    public static final int TIME_FIELD_NUMBER = 2;
    public long time_;
    public static final int FR_FIELD_NUMBER = 3;
    public String fr_;
    public static final int TO_FIELD_NUMBER = 4;
    public String to_;
    public static final int MSGIDS_FIELD_NUMBER = 5;
    /**
     * Starts as the shared empty list and becomes a private mutable copy on the first add, either
     * during parsing or in the builder.
     */
    public com.google.protobuf.Internal.ProtobufList<String> msgIds_;
    public static final int DATATYPE_FIELD_NUMBER = 6;
    private com.google.protobuf.Internal.IntList dataType_;
    /**
     * Only merging touches this field, by ORing in the other message's bits.
     */
    private int bitField0_;
    private static volatile com.google.protobuf.Parser<ReadReceipt> PARSER;

    private ReadReceipt() {
        // Each string starts empty, and the size, write and visit code treat an empty string as
        // unset.
        this.id_ = "";
        this.fr_ = "";
        this.to_ = "";
        this.msgIds_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.dataType_ = com.google.protobuf.GeneratedMessageLite.emptyIntList();
    }

    public static ReadReceiptBuilder newBuilder() {
        // toBuilder on the default instance gives a builder whose instance is copied on the first
        // write, so the default stays untouched.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ReadReceipt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<ReadReceipt> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ReadReceipt();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes both lists so a built or default message cannot be changed through them;
                // any later add copies the list first.
                this.msgIds_.makeImmutable();
                this.dataType_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new ReadReceiptBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ReadReceipt other = (ReadReceipt) arg1;
                // A scalar counts as set when it is non-empty or non-zero. On a merge, a set value
                // in the other message replaces this one, and an unset value leaves it alone.
                this.id_ = visitor.visitString(!this.id_.isEmpty(), this.id_, !other.id_.isEmpty(), other.id_);
                this.time_ = visitor.visitLong(this.time_ != 0L, this.time_, other.time_ != 0L, other.time_);
                this.fr_ = visitor.visitString(!this.fr_.isEmpty(), this.fr_, !other.fr_.isEmpty(), other.fr_);
                this.to_ = visitor.visitString(!this.to_.isEmpty(), this.to_, !other.to_.isEmpty(), other.to_);
                // On a merge the other message's elements are appended after these, so ids [b]
                // merged with [a] give [b, a].
                this.msgIds_ = visitor.visitList(this.msgIds_, other.msgIds_);
                this.dataType_ = visitor.visitIntList(this.dataType_, other.dataType_);
                // Only the merge visitor combines presence bits; other visitors leave them as they
                // are.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ = this.bitField0_ | other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Each tag is field number << 3 | wire type. Tags 10, 26, 34 and 42 are
                        // fields 1, 3, 4 and 5 as length-delimited strings, and 16 is field 2 as a
                        // varint.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // readStringRequireUtf8 rejects invalid UTF-8 with
                                // InvalidProtocolBufferException, which the catch below wraps.
                                this.id_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 16: {
                                this.time_ = input.readInt64();
                                break;
                            }
                            case 26: {
                                this.fr_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 34: {
                                this.to_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 42: {
                                String s = input.readStringRequireUtf8();
                                // The frozen list is copied before the first add so that the
                                // shared list is never changed.
                                if (!this.msgIds_.isModifiable()) {
                                    this.msgIds_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.msgIds_);
                                }
                                this.msgIds_.add(s);
                                break;
                            }
                            // Field 6 can arrive as one varint per tag (48) or packed in a single
                            // length-delimited block (50). Both forms append to the same list.
                            case 48: {
                                if (!this.dataType_.isModifiable()) {
                                    this.dataType_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.dataType_);
                                }
                                this.dataType_.addInt(input.readInt32());
                                break;
                            }
                            case 50: {
                                // packed encoding of the data types
                                int length = input.pushLimit(input.readRawVarint32());
                                // An empty block skips the copy and leaves a frozen list
                                // untouched.
                                if (!this.dataType_.isModifiable() && input.getBytesUntilLimit() > 0) {
                                    this.dataType_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.dataType_);
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    this.dataType_.addInt(input.readInt32());
                                }
                                input.popLimit(length);
                                break;
                            }
                            default: {
                                // Unknown fields are skipped; an end-group tag makes skipField
                                // return false, which stops parsing.
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                }
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Errors are wrapped unchecked and carry the partly parsed message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage())
                                .setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (ReadReceipt.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ReadReceipt>(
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

        size = 0;
        if (!this.id_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, this.id_);
        }
        if (this.time_ != 0L) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(2, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, this.to_);
        }
        int dataSize = 0;
        for (int i = 0; i < this.msgIds_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream.computeStringSizeNoTag(this.msgIds_.get(i));
        }
        size += dataSize;
        // Tags 42 and 48 each fit in one byte, so every element adds one tag byte to its own size.
        // Ids ["ab", "c"] cost (1+2)+(1+1) data bytes plus 2 tag bytes, 7 in all.
        size += 1 * this.msgIds_.size();
        dataSize = 0;
        for (int i = 0; i < this.dataType_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(this.dataType_.getInt(i));
        }
        size += dataSize;
        // Data types are sized unpacked, one tag per value, to match writeTo; a negative value
        // takes 10 varint bytes.
        size += 1 * this.dataType_.size();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        int unused = this.getSerializedSize();
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        if (this.time_ != 0L) {
            output.writeInt64(2, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            output.writeString(3, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            output.writeString(4, this.to_);
        }
        for (int i = 0; i < this.msgIds_.size(); i++) {
            output.writeString(5, this.msgIds_.get(i));
        }
        // Each data type is written with its own field-6 tag, not in packed form, although parsing
        // accepts both forms.
        for (int i = 0; i < this.dataType_.size(); i++) {
            output.writeInt32(6, this.dataType_.getInt(i));
        }
    }

    static {
        DEFAULT_INSTANCE = new ReadReceipt();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class ReadReceiptBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ReadReceipt, ReadReceiptBuilder> implements
            ReadReceiptOrBuilder {
        private ReadReceiptBuilder() {
            super(ReadReceipt.DEFAULT_INSTANCE);
        }

        public final ReadReceiptBuilder addAllMsgIds(
                Iterable<String> values) {
            // copyOnWrite first detaches the builder's instance from the message it came from, so
            // that message is not changed.
            copyOnWrite();
            // After the copy the list may still be the frozen one, so it is copied again before
            // adding.
            if (!this.instance.msgIds_.isModifiable()) {
                this.instance.msgIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(this.instance.msgIds_);
            }

            com.google.protobuf.AbstractMessageLite.addAll(values, this.instance.msgIds_);
            return this;
        }

        public final ReadReceiptBuilder setId(String id)  {
            copyOnWrite();
            // The null check runs after copyOnWrite, so a null argument throws and leaves the
            // field as it was.
            if (id == null) {
                throw new NullPointerException();
            }
            this.instance.id_ = id;
            return this;
        }

        public final ReadReceiptBuilder setFr(String fr) {
            copyOnWrite();
            if (fr == null) {
                throw new NullPointerException();
            }
            this.instance.fr_ = fr;
            return this;
        }

        public final ReadReceiptBuilder setTo(String to) {
            copyOnWrite();
            if (to == null) {
                throw new NullPointerException();
            }
            this.instance.to_ = to;
            return this;
        }

        /**
         * Ignores its argument and delegates to the private constructor, which lets package code
         * make a builder.
         */
        ReadReceiptBuilder(byte b) {
            this();
        }
    }
}
