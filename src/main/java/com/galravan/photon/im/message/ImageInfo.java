/*
 * Protocol Buffers lite message carrying two strings and a float in fields 1, 2 and 3. writeTo and
 * getSerializedSize emit only fields that differ from their defaults, and the size is cached in
 * memoizedSerializedSize after the first computation. The Builder changes a private copy through
 * copyOnWrite, while dynamicMethod answers the runtime's requests for new instances, builders,
 * field-by-field visiting, stream parsing and the shared parser. DEFAULT_INSTANCE is frozen in the
 * static initializer and seeds both builders and the lazily created parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class ImageInfo extends GeneratedMessageLite<ImageInfo, ImageInfo.Builder> implements ImageInfoOrBuilder {
    private ImageInfo() {
    }

    public static final int URL_FIELD_NUMBER = 1;
    /**
     * An empty string means unset, so it is neither written nor counted in the size.
     */
    public String url_ = "";

    public static final int THUMBURL_FIELD_NUMBER = 2;
    public String thumbUrl_ = "";

    public static final int WHRATIO_FIELD_NUMBER = 3;
    /**
     * Zero counts as unset and is skipped on output, and so does negative zero, because -0.0f ==
     * 0.0f in Java.
     */
    public float whRatio_;

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // getSerializedSize must use these same skip conditions, or the cached size will disagree
        // with the bytes written here.
        if (!this.url_.isEmpty()) {
            output.writeString(1, this.url_);
        }
        if (!this.thumbUrl_.isEmpty()) {
            output.writeString(2, this.thumbUrl_);
        }
        if (this.whRatio_ != 0.0f) {
            output.writeFloat(3, this.whRatio_);
        }
    }

    @Override
    public final int getSerializedSize() {
        // -1 marks a size not yet computed; any other value is returned as is, without rescanning
        // the fields.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Each string costs one tag byte, a varint length and its UTF-8 bytes, so url "abc" adds 1
        // + 1 + 3 = 5; the float adds one tag byte plus four fixed bytes.
        int computeStringSize = !this.url_.isEmpty() ? 0 + CodedOutputStream.computeStringSize(1, this.url_) : 0;
        if (!this.thumbUrl_.isEmpty()) {
            computeStringSize += CodedOutputStream.computeStringSize(2, this.thumbUrl_);
        }
        if (this.whRatio_ != 0.0f) {
            computeStringSize += CodedOutputStream.computeFloatSize(3, this.whRatio_);
        }
        this.memoizedSerializedSize = computeStringSize;
        return computeStringSize;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ImageInfo, Builder>
            implements ImageInfoOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }

        public final Builder setWhRatio(float whRatio) {
            // copyOnWrite runs before the assignment, so an instance already handed out by a
            // previous build is not changed.
            copyOnWrite();
            instance.whRatio_ = whRatio;
            return this;
        }

        public final Builder setUrl(String url) {
            copyOnWrite();
            // A null string is rejected with NullPointerException; the copy has already been made
            // by then, but no field changes.
            if (url == null) {
                throw new NullPointerException();
            }
            instance.url_ = url;
            return this;
        }

        public final Builder setThumbUrl(String thumbUrl) {
            copyOnWrite();
            if (thumbUrl == null) {
                throw new NullPointerException();
            }
            instance.thumbUrl_ = thumbUrl;
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ImageInfo();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                ImageInfo imageInfo = (ImageInfo) secondArg;
                // Each side's has-flag comes from its string being non-empty, which lets the
                // visitor decide, for example when merging, whether the other message's value
                // replaces this one.
                this.url_ = visitor.visitString(!this.url_.isEmpty(), this.url_, !imageInfo.url_.isEmpty(), imageInfo.url_);
                this.thumbUrl_ = visitor.visitString(!this.thumbUrl_.isEmpty(), this.thumbUrl_, !imageInfo.thumbUrl_.isEmpty(), imageInfo.thumbUrl_);
                this.whRatio_ = visitor.visitFloat(this.whRatio_ != 0.0f, this.whRatio_, imageInfo.whRatio_ != 0.0f, imageInfo.whRatio_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) firstArg;
                while (!done) {
                    try {
                        // Tags are built as number << 3 | wire type: 10 is field 1 and 18 is field
                        // 2, both length-delimited, and 29 is field 3 as a fixed 32-bit value (3
                        // << 3 | 5).
                        int tag = input.readTag();
                        // A zero tag means the input is exhausted.
                        if (tag != 0) {
                            if (tag == 10) {
                                this.url_ = input.readStringRequireUtf8();
                            } else if (tag == 18) {
                                this.thumbUrl_ = input.readStringRequireUtf8();
                            } else if (tag == 29) {
                                this.whRatio_ = input.readFloat();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // A parse failure escapes as a RuntimeException wrapping an
                        // InvalidProtocolBufferException that carries the partly filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Plain I/O errors are first converted to InvalidProtocolBufferException,
                        // so callers see one exception type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER keeps concurrent first calls from
                // creating more than one parser for this class.
                if (PARSER == null) {
                    synchronized (ImageInfo.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE both break out to here, so both return the
        // default instance.
        return DEFAULT_INSTANCE;
    }

    private static final ImageInfo DEFAULT_INSTANCE = new ImageInfo();

    static {
        // It is frozen at class load, before any builder or parser can start from it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        // toBuilder on the frozen default gives a builder whose first setter call copies it,
        // leaving the default unchanged.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ImageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ImageInfo> PARSER;

    public static Parser<ImageInfo> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
