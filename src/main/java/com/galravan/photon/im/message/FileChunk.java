/*
 * Carries one byte string together with three int32 values, arg1, arg2 and size, as a
 * protobuf-lite message. Callers fill it through newBuilder(), whose setters copy before writing,
 * and read it back through parser(), which fills a fresh instance via the MERGE_FROM_STREAM branch
 * of dynamicMethod. writeTo and getSerializedSize both skip zero ints and empty data, so a field
 * holding 0 cannot be told apart from one never set. DEFAULT_INSTANCE, frozen in the static block,
 * seeds builders and the parser.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final  class FileChunk extends com.google.protobuf.GeneratedMessageLite<FileChunk, FileChunk.Builder> implements FileChunkOrBuilder {
    private static final FileChunk DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<FileChunk> PARSER;
    public static final int ARG1_FIELD_NUMBER = 1;
    public int arg1_;
    public static final int ARG2_FIELD_NUMBER = 2;
    public int arg2_;
    public static final int DATA_FIELD_NUMBER = 3;
    /**
     * Starts as the shared empty ByteString rather than null; setData rejects null, so writeTo can
     * call isEmpty directly.
     */
    public com.google.protobuf.ByteString data_ = com.google.protobuf.ByteString.EMPTY;
    public static final int SIZE_FIELD_NUMBER = 4;
    /**
     * Set on its own by setSize; nothing in this class computes it from data_.
     */
    public int size_;

    private FileChunk() {
    }

    /**
     * Changes a private copy made by copyOnWrite, so the default instance and chunks already built
     * stay unchanged.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<FileChunk, Builder> implements FileChunkOrBuilder {
        private Builder() {
            super(FileChunk.DEFAULT_INSTANCE);
        }

        public final Builder setArg1(int n) {
            copyOnWrite();
            instance.arg1_ = n;
            return this;
        }

        public final Builder setData(com.google.protobuf.ByteString value) {
            copyOnWrite();
            // Null is rejected after the copy has been taken; the builder's data_ keeps its
            // previous value.
            if (value == null) {
                throw new NullPointerException();
            }
            instance.data_ = value;
            return this;
        }

        public final Builder setArg2(int n) {
            copyOnWrite();
            instance.arg2_ = n;
            return this;
        }

        public final Builder setSize(int n) {
            copyOnWrite();
            instance.size_ = n;
            return this;
        }

        /**
         * Reached from NEW_BUILDER; the byte argument is unused.
         */
        Builder(byte b) {
            this();
        }
    }

    public static com.google.protobuf.Parser<FileChunk> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static FileChunk getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Presence flag for size_ in VISIT, cleared below when this chunk's size_ is zero.
        boolean hasSize = true;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FileChunk();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            // For each field the visitor gets whether this and the other chunk hold a non-default
            // value, so a merging visitor keeps this value unless the other is set, e.g.
            // this.arg1_ 5 with other arg1_ 0 stays 5, and other 7 replaces it; data_ counts as
            // set when it is not the shared ByteString.EMPTY object.
            case VISIT:
                Visitor visitor = (Visitor)arg0;
                FileChunk fileChunk = (FileChunk)arg1;
                this.arg1_ = visitor.visitInt(this.arg1_ != 0, this.arg1_, fileChunk.arg1_ != 0, fileChunk.arg1_);
                this.arg2_ = visitor.visitInt(this.arg2_ != 0, this.arg2_, fileChunk.arg2_ != 0, fileChunk.arg2_);
                this.data_ = visitor.visitByteString(this.data_ != com.google.protobuf.ByteString.EMPTY, this.data_, fileChunk.data_ != com.google.protobuf.ByteString.EMPTY, fileChunk.data_);
                if (this.size_ == 0) {
                    hasSize = false;
                }
                this.size_ = visitor.visitInt(hasSize, this.size_, fileChunk.size_ != 0, fileChunk.size_);
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            // Tags are field number times 8 plus wire type: 8 and 16 are varint fields 1 and 2, 26
            // is length-delimited field 3 and 32 is varint field 4; reading stops at tag 0 or when
            // skipField reports an end-group tag.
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
                            case 8:
                                this.arg1_ = input.readInt32();
                                break;
                            case 16:
                                this.arg2_ = input.readInt32();
                                break;
                            case 26:
                                // A repeated data tag replaces the earlier bytes rather than
                                // appending to them.
                                this.data_ = input.readBytes();
                                break;
                            case 32:
                                this.size_ = input.readInt32();
                                break;
                            // Unknown fields are skipped and dropped, so input with extra field
                            // numbers still parses.
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                } else {
                                    break;
                                }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // The partly filled chunk is attached to the exception, rethrown unchecked
                        // because dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException ioException) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER builds one parser on first use.
                if (PARSER == null) {
                    synchronized (FileChunk.class) {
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
     * Fields go out in number order, each only when non-zero or non-empty, matching the checks in
     * getSerializedSize.
     */
    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        if (this.arg1_ != 0) {
            output.writeInt32(1, this.arg1_);
        }
        if (this.arg2_ != 0) {
            output.writeInt32(2, this.arg2_);
        }
        if (!this.data_.isEmpty()) {
            output.writeBytes(3, this.data_);
        }
        if (this.size_ != 0) {
            output.writeInt32(4, this.size_);
        }
    }

    @Override
    public final int getSerializedSize() {
        // -1 means the size is not yet computed; once cached, later direct field writes are not
        // counted.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        // int32 is a varint: arg1_ 300 costs 1 tag byte plus 2 value bytes, while a negative value
        // takes 10 value bytes.
        int size = this.arg1_ != 0 ? 0 + com.google.protobuf.CodedOutputStream.computeInt32Size(1, this.arg1_) : 0;
        if (this.arg2_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, this.arg2_);
        }
        if (!this.data_.isEmpty()) {
            // Bytes cost a tag byte, a varint length and the content, e.g. 1000 bytes of data adds
            // 1+2+1000=1003.
            size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, this.data_);
        }
        if (this.size_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, this.size_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    static {
        // Default instance created once when the class loads and frozen; every builder and the
        // parser start from it.
        FileChunk fileChunk = new FileChunk();
        DEFAULT_INSTANCE = fileChunk;
        fileChunk.makeImmutable();
    }
}
