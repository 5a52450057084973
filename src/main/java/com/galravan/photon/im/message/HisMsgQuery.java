/*
 * Protobuf-lite message for a query of past messages: a string id (field 1), an int64 time (field
 * 2), a string group id (field 3) and a repeated string list of message ids (field 4). Callers get
 * a builder from newBuilder, whose setters copy-on-write into a private instance before changing
 * it. The runtime drives everything else through dynamicMethod, which creates instances and
 * builders, merges, parses from a CodedInputStream and hands out the shared parser.
 * getSerializedSize and writeTo leave out empty strings and a zero time, so a field at its default
 * costs no bytes.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final class HisMsgQuery extends com.google.protobuf.GeneratedMessageLite<HisMsgQuery, HisMsgQuery.HisMsgQueryBuilder> implements HisMsgQueryOrBuilder {

    /**
     * Shared empty instance, frozen in the static block; builders start from it and
     * GET_DEFAULT_INSTANCE returns it.
     */
    private static final HisMsgQuery DEFAULT_INSTANCE;
    public static final int GROUPID_FIELD_NUMBER = 3;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int MSGIDS_FIELD_NUMBER = 4;
    /**
     * Created lazily in GET_PARSER under the class lock; volatile so the double-checked read sees
     * a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<HisMsgQuery> PARSER = null;
    public static final int TIME_FIELD_NUMBER = 2;
    /**
     * Only touched when merging with MergeFromVisitor, where the other message's bits are ORed in;
     * no setter here writes it.
     */
    private int bitField0_;
    public String groupId_ = "";
    public String id_ = "";
    /**
     * Starts as the shared frozen empty list, so every writer must check isModifiable and swap in
     * mutableCopy before adding.
     */
    public com.google.protobuf.Internal.ProtobufList<String> msgIds_ = emptyProtobufList();
    public long time_;

    public static final class HisMsgQueryBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<HisMsgQuery, HisMsgQueryBuilder> implements HisMsgQueryOrBuilder {
        private HisMsgQueryBuilder() {
            super(HisMsgQuery.DEFAULT_INSTANCE);
        }

        public final HisMsgQueryBuilder addAllMsgIds(Iterable<String> values) {
            copyOnWrite();
            // After copyOnWrite the instance may still hold a frozen list taken from the default
            // instance or a built message, so it is copied before anything is added to it.
            if (!((HisMsgQuery) this.instance).msgIds_.isModifiable()) {
                HisMsgQuery hisMsgQuery = (HisMsgQuery) this.instance;
                hisMsgQuery.msgIds_ = mutableCopy(hisMsgQuery.msgIds_);
            }
            com.google.protobuf.AbstractMessageLite.addAll(values, ((HisMsgQuery) this.instance).msgIds_);
            return this;
        }

        public final HisMsgQueryBuilder setTime(long time) {
            copyOnWrite();
            ((HisMsgQuery) this.instance).time_ = time;
            return this;
        }

        /**
         * copyOnWrite has already run when a null value is rejected with NullPointerException, so
         * the builder keeps its copied but unchanged instance.
         */
        public final HisMsgQueryBuilder setId(String value) {
            copyOnWrite();
            if (value != null) {
                ((HisMsgQuery) this.instance).id_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        public final HisMsgQueryBuilder setGroupId(String value) {
            copyOnWrite();
            if (value != null) {
                ((HisMsgQuery) this.instance).groupId_ = value;
                return this;
            }
            throw new NullPointerException();
        }
    }

    private HisMsgQuery() {
    }

    public static HisMsgQueryBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static HisMsgQuery getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Reused twice: in VISIT it flags a non-zero time on the other message, in
        // MERGE_FROM_STREAM it ends the read loop.
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new HisMsgQuery();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing the list is the only work needed, since the other fields are strings
                // and a long.
                this.msgIds_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new HisMsgQueryBuilder();
            case VISIT:
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                HisMsgQuery other = (HisMsgQuery) arg1;
                // Presence for strings means non-empty, so in a merge an empty other value keeps
                // this message's value; e.g. this id "a" and other id "" leave "a".
                this.id_ = visitor.visitString(!this.id_.isEmpty(), this.id_, !other.id_.isEmpty(), other.id_);
                long thisTime = this.time_;
                boolean hasThisTime = thisTime != 0;
                long otherTime = other.time_;
                if (otherTime != 0) {
                    done = true;
                }
                // Time counts as present only when non-zero, so merging a zero time keeps this
                // message's time.
                this.time_ = visitor.visitLong(hasThisTime, thisTime, done, otherTime);
                this.groupId_ = visitor.visitString(!this.groupId_.isEmpty(), this.groupId_, !other.groupId_.isEmpty(), other.groupId_);
                // In a merge the visitor appends the other message's ids after this one's instead
                // of replacing them.
                this.msgIds_ = visitor.visitList(this.msgIds_, other.msgIds_);
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 0 ends the loop. Any other unlisted tag keeps the loop going only
                        // while input.skipField(tag) returns true.
                        if (tag != 0) {
                            // A tag is the field number shifted left three bits plus the wire
                            // type: 10 is field 1 length-delimited, 16 is field 2 varint, 26 and
                            // 34 are fields 3 and 4 length-delimited.
                            if (tag == 10) {
                                this.id_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 16) {
                                // A repeated scalar tag overwrites the earlier value, so the last
                                // one in the stream wins.
                                this.time_ = input.readInt64();
                                continue;
                            } else if (tag == 26) {
                                this.groupId_ = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 34) {
                                // Each tag-34 entry adds one id, so ids keep their wire order and
                                // duplicates are kept.
                                String s = input.readStringRequireUtf8();
                                if (!this.msgIds_.isModifiable()) {
                                    this.msgIds_ = mutableCopy(this.msgIds_);
                                }
                                this.msgIds_.add(s);
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Parse errors leave as RuntimeException wrapping an
                        // InvalidProtocolBufferException that carries this partly filled message;
                        // plain IOExceptions are converted into that form first.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException ioe) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(ioe.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (HisMsgQuery.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // Built and frozen at class load, before any builder or parser can reach DEFAULT_INSTANCE.
        HisMsgQuery defaultInstance = new HisMsgQuery();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    public static com.google.protobuf.Parser<HisMsgQuery> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final int getSerializedSize() {
        // -1 means not yet computed; after the first call the size is cached and reused.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!this.id_.isEmpty()) {
            size2 = 0 + com.google.protobuf.CodedOutputStream.computeStringSize(1, this.id_);
        }
        long time = this.time_;
        if (time != 0) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt64Size(2, time);
        }
        if (!this.groupId_.isEmpty()) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(3, this.groupId_);
        }
        int dataSize = 0;
        for (int i = 0; i < this.msgIds_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream.computeStringSizeNoTag(this.msgIds_.get(i));
        }
        // Each id adds one tag byte, since tag 34 fits in one varint byte; e.g. ids "ab" and "c"
        // give (1+2)+(1+1) data bytes plus 2 tag bytes, 7 in all.
        int size3 = size2 + dataSize + (this.msgIds_.size() * 1);
        this.memoizedSerializedSize = size3;
        return size3;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Fields go out in field-number order with the same skips as getSerializedSize, so the
        // bytes written match the computed size.
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        long time = this.time_;
        if (time != 0) {
            output.writeInt64(2, time);
        }
        if (!this.groupId_.isEmpty()) {
            output.writeString(3, this.groupId_);
        }
        for (int i = 0; i < this.msgIds_.size(); i++) {
            // Each id is written with its own tag, the encoding used for repeated strings.
            output.writeString(4, this.msgIds_.get(i));
        }
    }
}
