/*
 * Protocol Buffers lite message holding one repeated string field, number 1. writeTo emits one
 * tagged entry per list element in list order, and getSerializedSize sums the same entries and
 * caches the total. Parsing appends each decoded string, first copying the list if it is still the
 * shared immutable one, and MAKE_IMMUTABLE freezes the list so a built message cannot grow. The
 * frozen DEFAULT_INSTANCE backs the builder and the lazily created parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class IndicatorFilter extends GeneratedMessageLite<IndicatorFilter, IndicatorFilter.Builder> implements IndicatorFilterOrBuilder {
    private IndicatorFilter() {
    }

    public static final int INDICATORS_FIELD_NUMBER = 1;
    /**
     * Starts as the shared empty immutable list, so any code that adds must first replace it with
     * a mutable copy, as the parser does.
     */
    public Internal.ProtobufList<String> indicators_ = emptyProtobufList();

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Every element is written, empty strings included, because repeated entries have no
        // default to skip.
        for (int i = 0; i < this.indicators_.size(); i++) {
            output.writeString(1, this.indicators_.get(i));
        }
    }

    @Override
    public final int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int dataSize = 0;
        for (int index = 0; index < this.indicators_.size(); index++) {
            // Each element costs its varint length plus its UTF-8 bytes here; the tag bytes are
            // added below.
            dataSize += CodedOutputStream.computeStringSizeNoTag(this.indicators_.get(index));
        }
        // Field 1 needs a one-byte tag per element, so ["a", "bc"] totals (1 + 1) + (1 + 2) + 2 =
        // 7.
        int size = dataSize + 0 + (this.indicators_.size() * 1);
        this.memoizedSerializedSize = size;
        return size;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<IndicatorFilter, Builder>
            implements IndicatorFilterOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new IndicatorFilter();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing the list makes later add calls on this instance throw, which keeps
                // built messages fixed.
                this.indicators_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT:
                // With the merge visitor, the other message's entries are added to this list
                // rather than replacing it.
                this.indicators_ = ((GeneratedMessageLite.Visitor) firstArg).visitList(this.indicators_, ((IndicatorFilter) secondArg).indicators_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) firstArg;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2);
                            // each occurrence adds one element, so duplicates are kept.
                            if (tag == 10) {
                                String value = input.readStringRequireUtf8();
                                // The list may still be the frozen shared empty list, so a mutable
                                // copy replaces it before the first add.
                                if (!this.indicators_.isModifiable()) {
                                    this.indicators_ = GeneratedMessageLite.mutableCopy(this.indicators_);
                                }
                                this.indicators_.add(value);
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Entries parsed so far travel with the exception through
                        // setUnfinishedMessage.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (IndicatorFilter.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Stream merging and GET_DEFAULT_INSTANCE both end here and return the default instance.
        return DEFAULT_INSTANCE;
    }

    private static final IndicatorFilter DEFAULT_INSTANCE = new IndicatorFilter();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static IndicatorFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<IndicatorFilter> PARSER;

    public static Parser<IndicatorFilter> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
