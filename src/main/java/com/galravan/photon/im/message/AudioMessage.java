/*
 * Holds an audio message's URL and duration as a protobuf lite message, written as fields 1 and 2
 * and read back from a CodedInputStream. Instances come from the nested builder. The builder
 * starts from the immutable shared default instance and copies it before its first change. The
 * base class reaches creation, merging, stream parsing and the parser through dynamicMethod.
 * writeTo and getSerializedSize skip the same default values, so the counted size matches the
 * bytes written, and the count is cached after its first run.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class AudioMessage extends
        GeneratedMessageLite<AudioMessage, AudioMessage.AudioMessageBuilder> implements
        AudioMessageOrBuilder {
    /**
     * Fields start at their proto3 defaults. The empty string, not null, lets the isEmpty checks
     * in writeTo, getSerializedSize and VISIT treat an unset URL as absent.
     */
    private AudioMessage() {
        url_ = "";
    }

    private static volatile Parser<AudioMessage> PARSER;

    public static final int URL_FIELD_NUMBER = 1;
    public String url_;

    /**
     * Null is refused so that url_ never holds a value that the isEmpty checks would fail on. The
     * builder calls this only after copyOnWrite.
     */
    private void setUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        url_ = value;
    }

    public static final int AUDIOTIME_FIELD_NUMBER = 2;
    public long audioTime_;

    @Override
    public void writeTo(CodedOutputStream output) throws IOException{
        // An empty URL and a zero duration are not written at all, so a message holding only
        // defaults serializes to zero bytes.
        if (!url_.isEmpty()) {
            output.writeString(1, url_);
        }
        if (audioTime_ != 0) {
            output.writeInt64(2, audioTime_);
        }
    }

    @Override
    public int getSerializedSize(){
        // -1 marks a size not yet counted. Once the count is stored below, later calls return it
        // without walking the fields again.
        int size = memoizedSerializedSize;
        if (size != -1)
            return size;

        size = 0;
        if (!url_.isEmpty()) {
            // Counts the tag byte, the length prefix and the UTF-8 bytes: url "abc" costs 1 + 1 +
            // 3 = 5 bytes.
            size += CodedOutputStream
                    .computeStringSize(1, url_);
        }
        if (audioTime_ != 0) {
            // int64 is written as a varint: an audioTime of 1000 takes 1 tag byte plus 2 value
            // bytes, and any negative value takes 10 value bytes.
            size += CodedOutputStream
                    .computeInt64Size(2, audioTime_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Returns a builder seeded with the default instance; the cast narrows the base class's
     * builder type to this one.
     */
    public static AudioMessageBuilder newBuilder(){
        return (AudioMessageBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    public static final class AudioMessageBuilder extends
            GeneratedMessageLite.Builder<AudioMessage, AudioMessageBuilder> implements
            AudioMessageOrBuilder {
        private AudioMessageBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>optional string url = 1;</code>
         */
        public AudioMessageBuilder setUrl(
                String value){
            // Copies the shared instance before the first change, so a message already returned by
            // build is not altered by later setter calls.
            copyOnWrite();
            instance.setUrl(value);
            return this;
        }

        public AudioMessageBuilder setAudioTime(long value){
            copyOnWrite();
            instance.audioTime_ = value;
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AudioMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new AudioMessageBuilder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AudioMessage other = (AudioMessage) arg1;
                // The boolean flags tell the visitor which side holds a non-default value. Under
                // the merge visitor, a non-empty URL or non-zero time from other replaces this
                // one, and a default one leaves this one as it is.
                url_ = visitor.visitString(!url_.isEmpty(), url_,
                        !other.url_.isEmpty(), other.url_);
                audioTime_ = visitor.visitLong(audioTime_ != 0, audioTime_,
                        other.audioTime_ != 0, other.audioTime_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor =
                        GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                // Reads tag after tag until tag 0 (end of input) or an end-group tag that
                // skipField refuses. Unknown fields are skipped, and a field seen twice keeps the
                // last value read.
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
                            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited
                            // string. readStringRequireUtf8 rejects bytes that are not valid
                            // UTF-8.
                            case 10: {
                                String s1 = input.readStringRequireUtf8();

                                url_ = s1;
                                break;
                            }
                            // Tag 16 is field 2 with wire type 0 (2 << 3 | 0), a varint.
                            case 16: {

                                audioTime_ = input.readInt64();
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exception, so parse failures leave as
                        // unchecked exceptions that carry this partly filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    } finally {
                    }
                }
            }
            // MERGE_FROM_STREAM has no return of its own and falls through into this case once its
            // loop ends, so a finished parse returns the default instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the volatile field makes the parser built inside the
                // lock visible to other threads, and only one parser is ever stored.
                if (PARSER == null) {
                    synchronized (AudioMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<AudioMessage>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
    private static final AudioMessage DEFAULT_INSTANCE;
    static {
        // Frozen once at class load. newBuilder and every builder start from this instance.
        DEFAULT_INSTANCE = new AudioMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static AudioMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * getParserForType goes through the GET_PARSER case, so every call returns the same lazily
     * created parser.
     */
    public static Parser<AudioMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
