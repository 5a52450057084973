/*
 * Carries a video message as a protobuf lite message: the URL on field 1, the duration on field 2,
 * the width-to-height ratio on field 3 and the cover URL on field 4. The builder starts from the
 * immutable default instance, copies it before its first change, and then sets fields through
 * private setters or direct assignment. writeTo and getSerializedSize skip the same default
 * values, empty strings and zeros, so the cached size matches the bytes written. dynamicMethod
 * gives the base class creation, merging, tag-by-tag stream parsing and a lazily created parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class VideoMessage extends
        GeneratedMessageLite<VideoMessage, VideoMessage.VideoMessageBuilder> implements
        VideoMessageOrBuilder {
    /**
     * Strings start empty, not null, because the write, size and merge paths call isEmpty on them.
     * whRatio_ keeps the float default of 0.
     */
    private VideoMessage() {
        url_ = "";
        videoTime_ = 0;
        coverUrl_ = "";
    }

    private static volatile Parser<VideoMessage> PARSER;

    public static final int URL_FIELD_NUMBER = 1;
    public String url_;

    /**
     * Refuses null so url_ never breaks the isEmpty checks; the builder calls this after
     * copyOnWrite.
     */
    private void setUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        url_ = value;
    }

    public static final int VIDEOTIME_FIELD_NUMBER = 2;
    public long videoTime_;

    public static final int WHRATIO_FIELD_NUMBER = 3;
    public float whRatio_;

    public static final int COVERURL_FIELD_NUMBER = 4;
    public String coverUrl_;

    /**
     * Same null rule as setUrl, for the cover URL.
     */
    private void setCoverUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        coverUrl_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException{
        // Default values are left out, so a message holding only defaults is zero bytes long.
        if (!url_.isEmpty()) {
            output.writeString(1, url_);
        }
        if (videoTime_ != 0) {
            output.writeInt64(2, videoTime_);
        }
        // Since -0.0F == 0F in Java, a negative-zero ratio is also left out.
        if (whRatio_ != 0F) {
            output.writeFloat(3, whRatio_);
        }
        if (!coverUrl_.isEmpty()) {
            output.writeString(4, coverUrl_);
        }
    }

    @Override
    public int getSerializedSize(){
        // -1 means not yet counted. Once stored below, the cached value is returned directly.
        int size = memoizedSerializedSize;
        if (size != -1)
            return size;

        size = 0;
        if (!url_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(1, url_);
        }
        if (videoTime_ != 0) {
            // int64 varint: a videoTime of 15000 takes 1 tag byte plus 2 value bytes, and a
            // negative value takes 10 value bytes.
            size += CodedOutputStream
                    .computeInt64Size(2, videoTime_);
        }
        if (whRatio_ != 0F) {
            // A float is fixed-width, so field 3 always adds 5 bytes (1 tag and 4 data), whatever
            // the ratio is.
            size += CodedOutputStream
                    .computeFloatSize(3, whRatio_);
        }
        if (!coverUrl_.isEmpty()) {
            // Counts the tag, the length prefix and the UTF-8 bytes, as for url_.
            size += CodedOutputStream
                    .computeStringSize(4, coverUrl_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static VideoMessageBuilder newBuilder(){
        // Returns a builder seeded with the default instance; the cast narrows the base builder
        // type.
        return (VideoMessageBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    public static final class VideoMessageBuilder extends
            GeneratedMessageLite.Builder<VideoMessage, VideoMessageBuilder> implements
            VideoMessageOrBuilder {
        private VideoMessageBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <pre>
         *    视频链接
         * </pre>
         *
         * <code>optional string url = 1;</code>
         */
        public VideoMessageBuilder setUrl(
                String value){
            // Copies before the first change, so messages already built from this builder are left
            // as they were.
            copyOnWrite();
            instance.setUrl(value);
            return this;
        }

        public VideoMessageBuilder setVideoTime(long value){
            copyOnWrite();
            // A primitive needs no null check, so the value is stored directly after the copy.
            instance.videoTime_ = value;
            return this;
        }

        /**
         * <pre>
         *    宽高比
         * </pre>
         *
         * <code>optional float whRatio = 3;</code>
         */
        public VideoMessageBuilder setWhRatio(float value){
            copyOnWrite();
            instance.whRatio_ = value;
            return this;
        }

        /**
         * <code>optional string coverUrl = 4;</code>
         */
        public VideoMessageBuilder setCoverUrl(
                String value){
            copyOnWrite();
            instance.setCoverUrl(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new VideoMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new VideoMessageBuilder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                VideoMessage other = (VideoMessage) arg1;
                // Each flag marks a non-default value. Under the merge visitor, non-default values
                // from other replace this message's values field by field.
                url_ = visitor.visitString(!url_.isEmpty(), url_,
                        !other.url_.isEmpty(), other.url_);
                videoTime_ = visitor.visitLong(videoTime_ != 0, videoTime_,
                        other.videoTime_ != 0, other.videoTime_);
                whRatio_ = visitor.visitFloat(whRatio_ != 0F, whRatio_,
                        other.whRatio_ != 0F, other.whRatio_);
                coverUrl_ = visitor.visitString(!coverUrl_.isEmpty(), coverUrl_,
                        !other.coverUrl_.isEmpty(), other.coverUrl_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor =
                        GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                // Reads until tag 0 (end of input) or an end-group tag that skipField refuses.
                // Unknown fields are skipped, and a repeated field keeps its last value.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is field 1, length-delimited (1 << 3 | 2). Bytes that are not
                            // valid UTF-8 are rejected.
                            case 10: {
                                String s1 = input.readStringRequireUtf8();

                                url_ = s1;
                                break;
                            }
                            // Tag 16 is field 2 read as a varint (2 << 3 | 0).
                            case 16: {

                                videoTime_ = input.readInt64();
                                break;
                            }
                            // Tag 29 is field 3 with wire type 5 (3 << 3 | 5), a fixed 32-bit
                            // value that readFloat takes as 4 bytes.
                            case 29: {

                                whRatio_ = input.readFloat();
                                break;
                            }
                            // Tag 34 is field 4, length-delimited (4 << 3 | 2).
                            case 34: {
                                String s = input.readStringRequireUtf8();

                                coverUrl_ = s;
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped as unchecked because dynamicMethod declares no checked
                        // exception, with the partly read message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    } finally {
                    }
                }
            }
            // The stream case falls through here after its loop ends, so a finished parse returns
            // the default instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile field: one parser is created and shared
                // by all threads.
                if (PARSER == null) {
                    synchronized (VideoMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<VideoMessage>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
    private static final VideoMessage DEFAULT_INSTANCE;
    static {
        // Frozen once at class load; every builder starts from it.
        DEFAULT_INSTANCE = new VideoMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static VideoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through GET_PARSER, so every call returns the same parser.
     */
    public static Parser<VideoMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
