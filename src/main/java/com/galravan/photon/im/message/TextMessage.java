/*
 * Wraps one text string as a protobuf lite message on field 1, built through a copy-on-write
 * builder that starts from an immutable default instance. writeTo leaves out empty text, and
 * getSerializedSize counts the same bytes and caches the count. dynamicMethod gives the base class
 * creation, merging, stream parsing and a lazily created parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextMessage extends
        GeneratedMessageLite<TextMessage, TextMessage.TextMessageBuilder> implements
        TextMessageOrBuilder {
    /**
     * Starts as the empty string, not null, because writes, sizes and merges call isEmpty on
     * text_.
     */
    private TextMessage() {
        text_ = "";
    }

    private static volatile Parser<TextMessage> PARSER;

    public static final int TEXT_FIELD_NUMBER = 1;
    public String text_;

    /**
     * Refuses null so that text_ never breaks those isEmpty checks. The builder calls this after
     * copyOnWrite.
     */
    private void setText(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        text_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException{
        // Empty text writes nothing, so a message with empty text is zero bytes long.
        if (!text_.isEmpty()) {
            output.writeString(1, text_);
        }
    }

    @Override
    public int getSerializedSize(){
        // -1 means not yet counted. Once stored below, the cached value is returned directly.
        int size = memoizedSerializedSize;
        if (size != -1)
            return size;

        size = 0;
        if (!text_.isEmpty()) {
            // Counts the tag, the length prefix and the UTF-8 bytes: "hi" gives 1 + 1 + 2 = 4
            // bytes, and text over 127 UTF-8 bytes needs a 2-byte length prefix.
            size += CodedOutputStream
                    .computeStringSize(1, text_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static TextMessageBuilder newBuilder(){
        // Returns a builder seeded with the default instance; the cast narrows the base builder
        // type.
        return (TextMessageBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    public static final class TextMessageBuilder extends
            GeneratedMessageLite.Builder<TextMessage, TextMessageBuilder> implements
            TextMessageOrBuilder {
        private TextMessageBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>optional string text = 1;</code>
         */
        public TextMessageBuilder setText(
                String value){
            // Copies before the first change, so messages already built from this builder keep
            // their text.
            copyOnWrite();
            instance.setText(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TextMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new TextMessageBuilder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                TextMessage other = (TextMessage) arg1;
                // Under the merge visitor, non-empty text from other replaces this text, and empty
                // text from other leaves it unchanged.
                text_ = visitor.visitString(!text_.isEmpty(), text_,
                        !other.text_.isEmpty(), other.text_);
                GeneratedMessageLite.MergeFromVisitor mergeFromVisitor =
                        GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                // Reads until tag 0 (end of input) or an end-group tag that skipField refuses.
                // Unknown fields are skipped, and a repeated field 1 keeps its last value.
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

                                text_ = s1;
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
                    synchronized (TextMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<TextMessage>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
    private static final TextMessage DEFAULT_INSTANCE;
    static {
        // Frozen once at class load; every builder starts from it.
        DEFAULT_INSTANCE = new TextMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static TextMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through GET_PARSER, so every call returns the same parser.
     */
    public static Parser<TextMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
