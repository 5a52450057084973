/*
 * Defines a protobuf-lite chat message. Its payload is at most one of seven message kinds, held in
 * one shared slot whose kind is recorded in dataCase_. Alongside the payload it carries id, time,
 * sender and recipient values and two string-to-string maps. Instances are filled through the
 * nested Builder, which copies before each write, while the protobuf runtime drives parsing,
 * merging, freezing and parser creation through the single dynamicMethod switch. getSerializedSize
 * and writeTo walk the fields in the same order and skip the same default values, so the cached
 * size always matches the bytes written.
 */
package com.galravan.photon.im.message;

import java.util.Collections;
import java.util.Map;

/**
 * The constructor is private, so instances come only from the default instance, the runtime's
 * NEW_MUTABLE_INSTANCE case, builders or parsing.
 */
public final class ChatMessage2 extends com.google.protobuf.GeneratedMessageLite<ChatMessage2, ChatMessage2.Builder>
        implements ChatMessageOrBuilder2 {
    /**
     * Numbers 1 to 7 identify the payload kinds sharing data_ and equal the DataCase values; 51 to
     * 54 are the scalar metadata fields and 100 and 101 the two maps.
     */
    public static final int RAW_FIELD_NUMBER = 1;
    public static final int TEXT_FIELD_NUMBER = 2;
    public static final int IMAGE_FIELD_NUMBER = 3;
    public static final int AUDIO_FIELD_NUMBER = 4;
    public static final int VIDEO_FIELD_NUMBER = 5;
    public static final int FILE_FIELD_NUMBER = 6;
    public static final int LOCATION_FIELD_NUMBER = 7;
    public static final int ID_FIELD_NUMBER = 51;
    public static final int TIME_FIELD_NUMBER = 52;
    public static final int FR_FIELD_NUMBER = 53;
    public static final int TO_FIELD_NUMBER = 54;
    public static final int EXTRA_FIELD_NUMBER = 100;
    public static final int INTEREXTRA_FIELD_NUMBER = 101;
    /**
     * Shared empty message, frozen in the static block; every builder starts from it and the
     * parser is based on it.
     */
    private static final ChatMessage2 DEFAULT_INSTANCE;
    /**
     * Created lazily in GET_PARSER; volatile so the double-checked locking there publishes a fully
     * built parser to other threads.
     */
    private static volatile com.google.protobuf.Parser<ChatMessage2> PARSER;
    /**
     * Holds the payload for whichever case dataCase_ names; its runtime type must match that case,
     * because sizing and writing cast it accordingly.
     */
    public Object data_;
    /**
     * 0 means no payload; 1 to 7 select the kind, e.g. 3 means data_ holds an ImageInfo and is
     * written under field 3.
     */
    public int dataCase_ = 0;
    /**
     * Starts as the shared empty map, which cannot take entries; every writer swaps in a mutable
     * copy before putting.
     */
    public com.google.protobuf.MapFieldLite<String, String> extra_ = com.google.protobuf.MapFieldLite.emptyMapField();
    public com.google.protobuf.MapFieldLite<String, String> interExtra_ = com.google.protobuf.MapFieldLite.emptyMapField();
    public String id_ = "";
    public long time_;
    public String fr_ = "";
    public String to_ = "";
    /**
     * Only read or written when merging, where the other message's bits are OR'ed into this one.
     */
    private int bitField0_;

    static {
        DEFAULT_INSTANCE = new ChatMessage2();
        // Runs the MAKE_IMMUTABLE case, freezing both maps so the shared default cannot gain
        // entries.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ChatMessage2() {
    }

    public static Builder newBuilder() {
        // Each call returns a new builder; its first write copies the default instance rather than
        // changing it.
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilderFrom(ChatMessage2 from) {
        // Merges every set field of from into a fresh builder, so the builder starts as a copy of
        // from.
        return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(from);
    }

    public static ChatMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<ChatMessage2> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Single entry point the protobuf runtime uses for creation, merging, parsing and parser
     * lookup; any operation not listed reaches the final UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ChatMessage2();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Frozen maps report not mutable, which is why the parser and the builder methods
                // check isMutable and copy before writing.
                extra_.makeImmutable();
                interExtra_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ChatMessage2 other = (ChatMessage2) arg1;
                // The has flags handed to the visitor treat an empty string or a zero time as
                // unset, the same rule writeTo uses to skip a field.
                id_ = visitor.visitString(!id_.isEmpty(), id_,
                        !other.id_.isEmpty(), other.id_);
                time_ = visitor.visitLong(time_ != 0L, time_,
                        other.time_ != 0L, other.time_);
                fr_ = visitor.visitString(!fr_.isEmpty(), fr_,
                        !other.fr_.isEmpty(), other.fr_);
                to_ = visitor.visitString(!to_.isEmpty(), to_,
                        !other.to_.isEmpty(), other.to_);
                extra_ = visitor.visitMap(extra_, other.extra_);
                interExtra_ = visitor.visitMap(interExtra_, other.interExtra_);
                // Switches on the other message's case: a set payload is visited with a flag
                // saying whether this message already holds the same case, so the visitor can
                // merge or replace.
                switch (DataCase.fromNumber(other.dataCase_)) {
                    case RAW: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 1, data_, other.data_);
                        break;
                    }
                    case TEXT: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 2, data_, other.data_);
                        break;
                    }
                    case IMAGE: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 3, data_, other.data_);
                        break;
                    }
                    case AUDIO: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 4, data_, other.data_);
                        break;
                    }
                    case VIDEO: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 5, data_, other.data_);
                        break;
                    }
                    case FILE: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 6, data_, other.data_);
                        break;
                    }
                    case LOCATION: {
                        data_ = visitor.visitOneofMessage(dataCase_ == 7, data_, other.data_);
                        break;
                    }
                    case DATA_NOT_SET: {
                        visitor.visitOneofNotSet(dataCase_ != 0);
                        break;
                    }
                }
                // Only a real merge adopts the other message's case; when the other case is 0,
                // this message keeps its own payload and case.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    if (other.dataCase_ != 0) {
                        dataCase_ = other.dataCase_;
                    }
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                        (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag packs field number and wire type as number*8+type: 10 is field 1
                        // length-delimited (1*8+2), 416 is field 52 varint (52*8+0) and 802 is
                        // field 100 length-delimited (100*8+2). A tag of 0 marks the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                // If the stream repeats a payload of the case already held, the
                                // new one is merged into the old through a builder; a payload of a
                                // different case simply replaces data_.
                                FileChunk.Builder subBuilder = null;
                                if (dataCase_ == 1) {
                                    subBuilder = ((FileChunk) data_).toBuilder();
                                }
                                data_ = input.readMessage(FileChunk.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((FileChunk) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 1;
                                break;
                            }
                            case 18: {
                                TextMessage.TextMessageBuilder subBuilder = null;
                                if (dataCase_ == 2) {
                                    subBuilder = ((TextMessage) data_).toBuilder();
                                }
                                data_ = input.readMessage(TextMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((TextMessage) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 2;
                                break;
                            }
                            case 26: {
                                ImageInfo.Builder subBuilder = null;
                                if (dataCase_ == 3) {
                                    subBuilder = ((ImageInfo) data_).toBuilder();
                                }
                                data_ = input.readMessage(ImageInfo.getParser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((ImageInfo) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 3;
                                break;
                            }
                            case 34: {
                                AudioMessage.AudioMessageBuilder subBuilder = null;
                                if (dataCase_ == 4) {
                                    subBuilder = ((AudioMessage) data_).toBuilder();
                                }
                                data_ = input.readMessage(AudioMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((AudioMessage) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 4;
                                break;
                            }
                            case 42: {
                                VideoMessage.VideoMessageBuilder subBuilder = null;
                                if (dataCase_ == 5) {
                                    subBuilder = ((VideoMessage) data_).toBuilder();
                                }
                                data_ = input.readMessage(VideoMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((VideoMessage) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 5;
                                break;
                            }
                            case 50: {
                                FileContent.Builder subBuilder = null;
                                if (dataCase_ == 6) {
                                    subBuilder = ((FileContent) data_).toBuilder();
                                }
                                data_ = input.readMessage(FileContent.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((FileContent) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 6;
                                break;
                            }
                            case 58: {
                                LocationMessage.Builder subBuilder = null;
                                if (dataCase_ == 7) {
                                    subBuilder = ((LocationMessage) data_).toBuilder();
                                }
                                data_ = input.readMessage(LocationMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((LocationMessage) data_);
                                    data_ = subBuilder.buildPartial();
                                }
                                dataCase_ = 7;
                                break;
                            }
                            case 410: {
                                // readStringRequireUtf8 throws on malformed UTF-8, which the catch
                                // below wraps.
                                String s = input.readStringRequireUtf8();
                                id_ = s;
                                break;
                            }
                            case 416: {
                                // A repeated scalar field keeps the last value read from the
                                // stream.
                                long t = input.readInt64();
                                time_ = t;
                                break;
                            }
                            case 426: {
                                String s = input.readStringRequireUtf8();
                                fr_ = s;
                                break;
                            }
                            case 434: {
                                String s = input.readStringRequireUtf8();
                                to_ = s;
                                break;
                            }
                            case 802: {
                                // Each occurrence of tag 802 carries one key/value entry added to
                                // the map, so a message may hold many entries under the same
                                // field.
                                if (!extra_.isMutable()) {
                                    extra_ = extra_.mutableCopy();
                                }
                                ExtraDefaultHolder.defaultEntry.parseInto(extra_, input, extensionRegistry);
                                break;
                            }
                            case 810: {
                                if (!interExtra_.isMutable()) {
                                    interExtra_ = interExtra_.mutableCopy();
                                }
                                InterExtraDefaultHolder.defaultEntry.parseInto(interExtra_, input, extensionRegistry);
                                break;
                            }
                            default: {
                                // Unknown fields are skipped; skipField returns false for an
                                // end-group tag, which also stops this loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Parse errors leave the loop as a RuntimeException carrying the partly
                        // filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (java.io.IOException e) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException,
                        // so the wrapper always holds that one exception type.
                        throw new RuntimeException(
                                new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // falls through: parsing ends by returning the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the lock is taken only while the parser is still unset,
                // and the inner check stops a second thread from creating another.
                if (PARSER == null) {
                    synchronized (ChatMessage2.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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
        // memoizedSerializedSize is -1 until computed; later calls return the cached value without
        // walking the fields again.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        int computedSize = 0;
        // At most one of these seven checks passes, because dataCase_ holds a single value.
        if (dataCase_ == 1) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(1, (FileChunk) data_);
        }
        if (dataCase_ == 2) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(2, (TextMessage) data_);
        }
        if (dataCase_ == 3) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(3, (ImageInfo) data_);
        }
        if (dataCase_ == 4) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(4, (AudioMessage) data_);
        }
        if (dataCase_ == 5) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(5, (VideoMessage) data_);
        }
        if (dataCase_ == 6) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(6, (FileContent) data_);
        }
        if (dataCase_ == 7) {
            computedSize += com.google.protobuf.CodedOutputStream.computeMessageSize(7, (LocationMessage) data_);
        }
        // Defaults are not counted: an empty string or a zero time adds no bytes, matching what
        // writeTo skips.
        if (!id_.isEmpty()) {
            computedSize += com.google.protobuf.CodedOutputStream.computeStringSize(ID_FIELD_NUMBER, id_);
        }
        if (time_ != 0L) {
            computedSize += com.google.protobuf.CodedOutputStream.computeInt64Size(TIME_FIELD_NUMBER, time_);
        }
        if (!fr_.isEmpty()) {
            computedSize += com.google.protobuf.CodedOutputStream.computeStringSize(FR_FIELD_NUMBER, fr_);
        }
        if (!to_.isEmpty()) {
            computedSize += com.google.protobuf.CodedOutputStream.computeStringSize(TO_FIELD_NUMBER, to_);
        }
        // Every map entry is sized as its own nested key/value message under the map's field
        // number, so two entries cost two tag-plus-length headers.
        for (Map.Entry<String, String> entry : extra_.entrySet()) {
            computedSize += ExtraDefaultHolder.defaultEntry.computeMessageSize(EXTRA_FIELD_NUMBER, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : interExtra_.entrySet()) {
            computedSize += InterExtraDefaultHolder.defaultEntry.computeMessageSize(INTEREXTRA_FIELD_NUMBER, entry.getKey(), entry.getValue());
        }
        memoizedSerializedSize = computedSize;
        return computedSize;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in ascending field number, in the same order and under the same
        // conditions that getSerializedSize counts them.
        if (dataCase_ == 1) {
            output.writeMessage(1, (FileChunk) data_);
        }
        if (dataCase_ == 2) {
            output.writeMessage(2, (TextMessage) data_);
        }
        if (dataCase_ == 3) {
            output.writeMessage(3, (ImageInfo) data_);
        }
        if (dataCase_ == 4) {
            output.writeMessage(4, (AudioMessage) data_);
        }
        if (dataCase_ == 5) {
            output.writeMessage(5, (VideoMessage) data_);
        }
        if (dataCase_ == 6) {
            output.writeMessage(6, (FileContent) data_);
        }
        if (dataCase_ == 7) {
            output.writeMessage(7, (LocationMessage) data_);
        }
        if (!id_.isEmpty()) {
            output.writeString(ID_FIELD_NUMBER, id_);
        }
        if (time_ != 0L) {
            output.writeInt64(TIME_FIELD_NUMBER, time_);
        }
        if (!fr_.isEmpty()) {
            output.writeString(FR_FIELD_NUMBER, fr_);
        }
        if (!to_.isEmpty()) {
            output.writeString(TO_FIELD_NUMBER, to_);
        }
        // Each entry goes out as a separate key/value message under field 100, in the map's
        // iteration order.
        for (Map.Entry<String, String> entry : extra_.entrySet()) {
            ExtraDefaultHolder.defaultEntry.serializeTo(output, EXTRA_FIELD_NUMBER, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : interExtra_.entrySet()) {
            InterExtraDefaultHolder.defaultEntry.serializeTo(output, INTEREXTRA_FIELD_NUMBER, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Names the payload kind; each value equals the payload's field number, with 0 meaning no
     * payload.
     */
    public enum DataCase
            implements com.google.protobuf.Internal.EnumLite {
        RAW(1),
        TEXT(2),
        IMAGE(3),
        AUDIO(4),
        VIDEO(5),
        FILE(6),
        LOCATION(7),
        DATA_NOT_SET(0);
        private final int value;

        private DataCase(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number outside 0 to 7.
         */
        public static DataCase fromNumber(int number) {
            switch (number) {
                case 1:
                    return RAW;
                case 2:
                    return TEXT;
                case 3:
                    return IMAGE;
                case 4:
                    return AUDIO;
                case 5:
                    return VIDEO;
                case 6:
                    return FILE;
                case 7:
                    return LOCATION;
                case 0:
                    return DATA_NOT_SET;
            }
            return null;
        }

        public final int getNumber() {
            return this.value;
        }
    }

    /**
     * Template entry for string keys and string values with empty defaults; it parses, sizes and
     * writes the extra_ entries.
     */
    static final class ExtraDefaultHolder {
        static final com.google.protobuf.MapEntryLite<String, String> defaultEntry =
                com.google.protobuf.MapEntryLite.newDefaultInstance(
                        com.google.protobuf.WireFormat.FieldType.STRING,
                        "",
                        com.google.protobuf.WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Same string-to-string template, used for the interExtra_ entries.
     */
    static final class InterExtraDefaultHolder {
        static final com.google.protobuf.MapEntryLite<String, String> defaultEntry =
                com.google.protobuf.MapEntryLite.newDefaultInstance(
                        com.google.protobuf.WireFormat.FieldType.STRING,
                        "",
                        com.google.protobuf.WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Edits its own copy of the message; each setter calls copyOnWrite first so the default
     * instance it starts from is not changed.
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<ChatMessage2, Builder>
            implements ChatMessageOrBuilder2 {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public final Builder setTime(long time) {
            this.copyOnWrite();
            this.instance.time_ = time;
            return this;
        }

        /**
         * Replaces a payload of any other kind; e.g. setText followed by setFile leaves dataCase_
         * at 6 and drops the text.
         */
        public final Builder setFile(FileContent fileContent) {
            this.copyOnWrite();
            // The null check runs after copyOnWrite, so a null argument throws without changing
            // the payload already held.
            if (fileContent == null) {
                throw new NullPointerException();
            }

            this.instance.data_ = fileContent;
            this.instance.dataCase_ = 6;
            return this;
        }

        public final Builder setImage(ImageInfo image) {
            this.copyOnWrite();
            if (image == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = image;
            this.instance.dataCase_ = 3;
            return this;
        }

        public final Builder setLocation(LocationMessage locationMessage) {
            this.copyOnWrite();
            if (locationMessage == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = locationMessage;
            this.instance.dataCase_ = 7;
            return this;
        }

        public final Builder setRaw(FileChunk rawBytes) {
            this.copyOnWrite();
            if (rawBytes == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = rawBytes;
            this.instance.dataCase_ = 1;
            return this;
        }

        public final Builder setText(TextMessage text) {
            this.copyOnWrite();
            if (text == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = text;
            this.instance.dataCase_ = 2;
            return this;
        }

        public final Builder setAudio(AudioMessage audio) {
            this.copyOnWrite();
            if (audio == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = audio;
            this.instance.dataCase_ = 4;
            return this;
        }

        public final Builder setVideo(VideoMessage video) {
            this.copyOnWrite();
            if (video == null) {
                throw new NullPointerException();
            }
            this.instance.data_ = video;
            this.instance.dataCase_ = 5;
            return this;
        }

        /**
         * Rejects null; an empty id is accepted but then counts as unset and is not written.
         */
        public final Builder setId(String id) {
            this.copyOnWrite();
            if (id == null) {
                throw new NullPointerException();
            }
            this.instance.id_ = id;
            return this;
        }

        /**
         * Putting a key that is already present replaces its value.
         */
        public final Builder putInterExtra(String key, String value) {
            this.copyOnWrite();
            if (!this.instance.interExtra_.isMutable()) {
                this.instance.interExtra_ = this.instance.interExtra_.mutableCopy();
            }
            this.instance.interExtra_.put(key, value);
            return this;
        }

        /**
         * Adds every entry of extra, overwriting existing keys with the incoming values.
         */
        public final Builder putAllExtra(Map<String, String> extra) {
            this.copyOnWrite();
            if (!this.instance.extra_.isMutable()) {
                this.instance.extra_ = this.instance.extra_.mutableCopy();
            }
            this.instance.extra_.putAll(extra);
            return this;
        }

        /**
         * Returns a read-only view; entries change only through the put methods.
         */
        public final Map<String, String> getInterExtra() {
            return Collections.unmodifiableMap(
                    Collections.unmodifiableMap(this.instance.interExtra_));
        }

        /**
         * Rejects null; an empty value counts as unset and is not written.
         */
        public final Builder setFr(String fr) {
            this.copyOnWrite();
            if (fr == null) {
                throw new NullPointerException();
            }
            this.instance.fr_ = fr;
            return this;
        }

        public final Builder putAllInterExtra(Map<String, String> interExtra) {
            this.copyOnWrite();
            if (!this.instance.interExtra_.isMutable()) {
                this.instance.interExtra_ = this.instance.interExtra_.mutableCopy();
            }
            this.instance.interExtra_.putAll(interExtra);
            return this;
        }

        /**
         * Rejects null; an empty value counts as unset and is not written.
         */
        public final Builder setTo(String to) {
            this.copyOnWrite();
            if (to == null) {
                throw new NullPointerException();
            }
            this.instance.to_ = to;
            return this;
        }
    }
}
