/*
 * Defines a protobuf-lite chat message with a one-of payload in data_, tagged by dataCase_ (fields
 * 1 to 7). It also carries id_, time_, fr_ and to_ (fields 51 to 54) and two string-to-string maps
 * (fields 100 and 101). The builder copies on write and sets the plain fields, the extra map and
 * the payload; each payload setter replaces whatever payload was set before. dynamicMethod handles
 * parsing, merging and parser creation. getSerializedSize and writeTo encode only non-default
 * values with matching conditions, so the two must change together. The shared DEFAULT_INSTANCE is
 * frozen, so map writes take a mutable copy first.
 */
package com.galravan.photon.im.message;

import java.io.IOException;
import java.util.Map;

public final class ChatMessage5 extends com.google.protobuf.GeneratedMessageLite<ChatMessage5, ChatMessage5.ChatMessageBuilder> implements ChatMessageOrBuilder5 {
    public static final int AUDIO_FIELD_NUMBER = 4;
    public static final int EXTRA_FIELD_NUMBER = 100;
    public static final int FILE_FIELD_NUMBER = 6;
    public static final int FR_FIELD_NUMBER = 53;
    public static final int ID_FIELD_NUMBER = 51;
    public static final int IMAGE_FIELD_NUMBER = 3;
    public static final int INTEREXTRA_FIELD_NUMBER = 101;
    public static final int LOCATION_FIELD_NUMBER = 7;
    private static volatile com.google.protobuf.Parser<ChatMessage5> PARSER = null;
    public static final int RAW_FIELD_NUMBER = 1;
    public static final int TEXT_FIELD_NUMBER = 2;
    public static final int TIME_FIELD_NUMBER = 52;
    /**
     * TO_FIELD_NUMBER is the only constant writeTo uses by name; the other writes and all parse
     * tags use the same numbers as literals, so changing a constant alone changes nothing on the
     * wire.
     */
    public static final int TO_FIELD_NUMBER = 54;
    public static final int VIDEO_FIELD_NUMBER = 5;
    private static final ChatMessage5 DEFAULT_INSTANCE = new ChatMessage5();
    /**
     * Only touched by the merge in VISIT, where the other message's bits are ORed in.
     */
    private int bitField0_;
    /**
     * Current payload message; its runtime type must match dataCase_, because the size, write and
     * parse code cast it by that case.
     */
    public Object data_;
    /**
     * Zero counts as unset: it is neither sized nor written.
     */
    public long time_;
    /**
     * 0 means no payload; 1 to 7 equal the payload's field number and the matching DataCase value.
     */
    public int dataCase_ = 0;
    /**
     * Starts as com.google.protobuf.MapFieldLite.emptyMapField(). Every write first checks d() and replaces it with b() when d()
     * is false.
     */
    public com.google.protobuf.MapFieldLite<String, String> extra_ = com.google.protobuf.MapFieldLite.emptyMapField();
    /**
     * Filled only by parsing and merging in the code here; written as field 101.
     */
    private com.google.protobuf.MapFieldLite<String, String> interExtra_ = com.google.protobuf.MapFieldLite.emptyMapField();
    /**
     * Empty id_, fr_ and to_ count as unset and are left out when sizing and writing.
     */
    public String id_ = "";
    public String fr_ = "";
    public String to_ = "";

    /**
     * Edits a private copy of a message; every setter calls copyOnWrite before touching the
     * instance, so an already built message is not changed in place.
     */
    public static final class ChatMessageBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<ChatMessage5, ChatMessageBuilder> implements ChatMessageOrBuilder5 {
        private ChatMessageBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Used by the NEW_BUILDER branch of dynamicMethod; the byte argument is ignored.
         */
        ChatMessageBuilder(byte b) {
            this();
        }

        /**
         * Zero is accepted but is then treated as unset, so it never reaches the wire.
         */
        public final ChatMessageBuilder setTime(long time) {
            copyOnWrite();
            this.instance.time_ = time;
            return this;
        }

        /**
         * Each payload setter stores the message and its case number together, so one call
         * replaces the earlier payload of any case; a null argument throws NullPointerException
         * after copyOnWrite, with no field changed.
         */
        public final ChatMessageBuilder setFile(FileContent fileContent) {
            copyOnWrite();
            if (fileContent != null) {
                this.instance.data_ = fileContent;
                this.instance.dataCase_ = 6;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setImage(ImageInfo imageInfo) {
            copyOnWrite();
            if (imageInfo != null) {
                this.instance.data_ = imageInfo;
                this.instance.dataCase_ = 3;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setLocation(LocationMessage locationMessage) {
            copyOnWrite();
            if (locationMessage != null) {
                this.instance.data_ = locationMessage;
                this.instance.dataCase_ = 7;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setRaw(FileChunk fileChunk) {
            copyOnWrite();
            if (fileChunk != null) {
                this.instance.data_ = fileChunk;
                this.instance.dataCase_ = 1;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setText(TextMessage textMessage) {
            copyOnWrite();
            if (textMessage != null) {
                this.instance.data_ = textMessage;
                this.instance.dataCase_ = 2;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setAudio(AudioMessage audioMessage) {
            copyOnWrite();
            if (audioMessage != null) {
                this.instance.data_ = audioMessage;
                this.instance.dataCase_ = 4;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setVideo(VideoMessage videoMessage) {
            copyOnWrite();
            if (videoMessage != null) {
                this.instance.data_ = videoMessage;
                this.instance.dataCase_ = 5;
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Null throws NullPointerException; setFr and setTo follow the same rule.
         */
        public final ChatMessageBuilder setId(String id) {
            copyOnWrite();
            if (id != null) {
                this.instance.id_ = id;
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * The map may still be the frozen empty map shared with DEFAULT_INSTANCE, so a mutable
         * copy is taken before putAll; keys already present take the new values.
         */
        public final ChatMessageBuilder putAllExtra(Map<String, String> map) {
            copyOnWrite();
            ChatMessage5 message = this.instance;
            if (!message.extra_.isMutable()) {
                message.extra_ = message.extra_.mutableCopy();
            }
            message.extra_.putAll(map);
            return this;
        }

        public final ChatMessageBuilder setFr(String fr) {
            copyOnWrite();
            if (fr != null) {
                this.instance.fr_ = fr;
                return this;
            }
            throw new NullPointerException();
        }

        public final ChatMessageBuilder setTo(String to) {
            copyOnWrite();
            if (to != null) {
                this.instance.to_ = to;
                return this;
            }
            throw new NullPointerException();
        }
    }

    static final class ExtraDefaultEntry {
        /**
         * String key and string value, both defaulting to empty, used for map field 100.
         */
        static final com.google.protobuf.MapEntryLite<String, String> defaultEntry = com.google.protobuf.MapEntryLite.newDefaultInstance(com.google.protobuf.WireFormat.FieldType.STRING, "",
                com.google.protobuf.WireFormat.FieldType.STRING, "");
    }

    static final class InterExtraDefaultEntry {
        /**
         * Same string-to-string entry layout, used for map field 101.
         */
        static final com.google.protobuf.MapEntryLite<String, String> defaultEntry = com.google.protobuf.MapEntryLite.newDefaultInstance(com.google.protobuf.WireFormat.FieldType.STRING, "",
                com.google.protobuf.WireFormat.FieldType.STRING, "");
    }

    /**
     * Each number equals the payload's field number and the value kept in dataCase_.
     */
    public enum DataCase implements com.google.protobuf.Internal.EnumLite {
        RAW(1),
        TEXT(2),
        IMAGE(3),
        AUDIO(4),
        VIDEO(5),
        FILE(6),
        LOCATION(7),
        DATA_NOT_SET(0);
        
        private final int number;

        private DataCase(int value) {
            this.number = value;
        }

        /**
         * Returns null for any number outside 0 to 7, for example forNumber(8).
         */
        public static DataCase forNumber(int value) {
            switch (value) {
                case 0:
                    return DATA_NOT_SET;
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
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            return this.number;
        }
    }

    private ChatMessage5() {
    }

    /**
     * Goes through the NEW_BUILDER branch of dynamicMethod, so the builder starts from the empty
     * default message.
     */
    public static ChatMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ChatMessage5 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<ChatMessage5> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        boolean sameCase = true;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatMessage5();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes both maps; DEFAULT_INSTANCE gets this from the static block.
                this.extra_.makeImmutable();
                this.interExtra_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new ChatMessageBuilder((byte) 0);
            case VISIT:
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                ChatMessage5 other = (ChatMessage5) arg1;
                // Presence is passed as non-empty for strings and non-zero for time; under the
                // merge visitor, the other message's value replaces this one's only when its flag
                // is true.
                this.id_ = visitor.visitString(!this.id_.isEmpty(), this.id_, !other.id_.isEmpty(), other.id_);
                this.time_ = visitor.visitLong(this.time_ != 0, this.time_, other.time_ != 0, other.time_);
                this.fr_ = visitor.visitString(!this.fr_.isEmpty(), this.fr_, !other.fr_.isEmpty(), other.fr_);
                this.to_ = visitor.visitString(!this.to_.isEmpty(), this.to_, !other.to_.isEmpty(), other.to_);
                this.extra_ = visitor.visitMap(this.extra_, other.extra_);
                this.interExtra_ = visitor.visitMap(this.interExtra_, other.interExtra_);
                // Keyed on the other message's case. For a payload case, sameCase stays true only
                // when this message holds the same case; for example, both TEXT (2) passes true so
                // the visitor may combine the two messages, while this IMAGE and other TEXT passes
                // false.
                switch (DataCase.forNumber(other.dataCase_)) {
                    case RAW:
                        if (this.dataCase_ != 1) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case TEXT:
                        if (this.dataCase_ != 2) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case IMAGE:
                        if (this.dataCase_ != 3) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case AUDIO:
                        if (this.dataCase_ != 4) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case VIDEO:
                        if (this.dataCase_ != 5) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case FILE:
                        if (this.dataCase_ != 6) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    case LOCATION:
                        if (this.dataCase_ != 7) {
                            sameCase = false;
                        }
                        this.data_ = visitor.visitOneofMessage(sameCase, this.data_, other.data_);
                        break;
                    // Here the flag is inverted: visitOneofNotSet receives true only when this
                    // message has a payload, so this TEXT with other unset gives true.
                    case DATA_NOT_SET:
                        if (this.dataCase_ == 0) {
                            sameCase = false;
                        }
                        visitor.visitOneofNotSet(sameCase);
                        break;
                    default:
                        break;
                }
                // Only for com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE does this instance take over other's payload case,
                // and only when other has one set.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    if (other.dataCase_ != 0) {
                        // With the other message unset, this message keeps its own case and
                        // payload, because data_ was not reassigned in the switch.
                        this.dataCase_ = other.dataCase_;
                    }
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                // Each pass reads one tag. The loop ends on tag 0 or when input.skipField(tag) returns
                // false. Every handled tag continues the loop.
                while (!done) {
                    try {
                        // Tags are (field number << 3) | wire type; 0 marks the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                break;
                            case 10:
                                // For each payload tag, when this message already holds the same
                                // case, the new message is merged into a builder of the old one so
                                // fields from both occurrences combine; for a different case the
                                // parsed message simply replaces data_. Tag 10 is (1 << 3) | 2.
                                FileChunk.Builder fileChunkBuilder = null;
                                if (this.dataCase_ == 1) {
                                    fileChunkBuilder = ((FileChunk) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(FileChunk.parser(), extensionRegistry);
                                if (fileChunkBuilder != null) {
                                    fileChunkBuilder.mergeFrom((FileChunk) this.data_);
                                    this.data_ = fileChunkBuilder.buildPartial();
                                }
                                this.dataCase_ = 1;
                                continue;
                            case 18:
                                TextMessage.TextMessageBuilder textMessageBuilder = null;
                                if (this.dataCase_ == 2) {
                                    textMessageBuilder = ((TextMessage) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(TextMessage.parser(), extensionRegistry);
                                if (textMessageBuilder != null) {
                                    textMessageBuilder.mergeFrom((TextMessage) this.data_);
                                    this.data_ = textMessageBuilder.buildPartial();
                                }
                                this.dataCase_ = 2;
                                continue;
                            // 26 is (3 << 3) | 2; this case reads through ImageInfo.getParser()
                            // where the other payloads call parser().
                            case 26:
                                ImageInfo.Builder imageInfoBuilder = null;
                                if (this.dataCase_ == 3) {
                                    imageInfoBuilder = ((ImageInfo) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(ImageInfo.getParser(), extensionRegistry);
                                if (imageInfoBuilder != null) {
                                    imageInfoBuilder.mergeFrom((ImageInfo) this.data_);
                                    this.data_ = imageInfoBuilder.buildPartial();
                                }
                                this.dataCase_ = 3;
                                continue;
                            case 34:
                                AudioMessage.AudioMessageBuilder audioMessageBuilder = null;
                                if (this.dataCase_ == 4) {
                                    audioMessageBuilder = ((AudioMessage) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(AudioMessage.parser(), extensionRegistry);
                                if (audioMessageBuilder != null) {
                                    audioMessageBuilder.mergeFrom((AudioMessage) this.data_);
                                    this.data_ = audioMessageBuilder.buildPartial();
                                }
                                this.dataCase_ = 4;
                                continue;
                            case 42:
                                VideoMessage.VideoMessageBuilder videoMessageBuilder = null;
                                if (this.dataCase_ == 5) {
                                    videoMessageBuilder = ((VideoMessage) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(VideoMessage.parser(), extensionRegistry);
                                if (videoMessageBuilder != null) {
                                    videoMessageBuilder.mergeFrom((VideoMessage) this.data_);
                                    this.data_ = videoMessageBuilder.buildPartial();
                                }
                                this.dataCase_ = 5;
                                continue;
                            case 50:
                                FileContent.Builder fileContentBuilder = null;
                                if (this.dataCase_ == 6) {
                                    fileContentBuilder = ((FileContent) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(FileContent.parser(), extensionRegistry);
                                if (fileContentBuilder != null) {
                                    fileContentBuilder.mergeFrom((FileContent) this.data_);
                                    this.data_ = fileContentBuilder.buildPartial();
                                }
                                this.dataCase_ = 6;
                                continue;
                            case 58:
                                LocationMessage.Builder locationMessageBuilder = null;
                                if (this.dataCase_ == 7) {
                                    locationMessageBuilder = ((LocationMessage) this.data_).toBuilder();
                                }
                                this.data_ = input.readMessage(LocationMessage.parser(), extensionRegistry);
                                if (locationMessageBuilder != null) {
                                    locationMessageBuilder.mergeFrom((LocationMessage) this.data_);
                                    this.data_ = locationMessageBuilder.buildPartial();
                                }
                                this.dataCase_ = 7;
                                continue;
                            // 410 is (51 << 3) | 2; the string must be valid UTF-8 or
                            // readStringRequireUtf8 throws InvalidProtocolBufferException, and a
                            // repeated field keeps the last value read.
                            case 410:
                                this.id_ = input.readStringRequireUtf8();
                                continue;
                            // 416 is (52 << 3) | 0, a varint read as a signed 64-bit value.
                            case 416:
                                this.time_ = input.readInt64();
                                continue;
                            case 426:
                                this.fr_ = input.readStringRequireUtf8();
                                continue;
                            case 434:
                                this.to_ = input.readStringRequireUtf8();
                                continue;
                            // 802 is (100 << 3) | 2, one map entry; a mutable copy replaces the
                            // frozen map before the first insert, and a repeated key keeps the
                            // later value.
                            case 802:
                                if (!this.extra_.isMutable()) {
                                    this.extra_ = this.extra_.mutableCopy();
                                }
                                ExtraDefaultEntry.defaultEntry.parseInto(this.extra_, input, extensionRegistry);
                                continue;
                            // 810 is (101 << 3) | 2, handled the same way for interExtra_.
                            case 810:
                                if (!this.interExtra_.isMutable()) {
                                    this.interExtra_ = this.interExtra_.mutableCopy();
                                }
                                InterExtraDefaultEntry.defaultEntry.parseInto(this.interExtra_, input, extensionRegistry);
                                continue;
                            default:
                                // Unknown tags are skipped and parsing goes on; skipField returns
                                // false on an end-group tag, which, like tag 0, falls through to
                                // done = true.
                                if (!input.skipField(tag)) {
                                    break;
                                }
                                continue;
                        }
                        done = true;
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Errors leave as unchecked exceptions that carry the partly parsed
                        // message; I/O failures are first wrapped as
                        // InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the class, with PARSER volatile, creates a single
                // parser lazily.
                if (PARSER == null) {
                    synchronized (ChatMessage5.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final int getSerializedSize() {
        // -1 means not yet computed; once stored, the size is reused, so the message must not
        // change after it has been sized.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Only the case in dataCase_ adds a payload, so at most one of these seven branches runs;
        // for example, dataCase_ 2 counts field 2's tag, length prefix and TextMessage bytes.
        if (this.dataCase_ == 1) {
            size = 0 + com.google.protobuf.CodedOutputStream.computeMessageSize(1, (FileChunk) this.data_);
        }
        if (this.dataCase_ == 2) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, (TextMessage) this.data_);
        }
        if (this.dataCase_ == 3) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(3, (ImageInfo) this.data_);
        }
        if (this.dataCase_ == 4) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, (AudioMessage) this.data_);
        }
        if (this.dataCase_ == 5) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, (VideoMessage) this.data_);
        }
        if (this.dataCase_ == 6) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, (FileContent) this.data_);
        }
        if (this.dataCase_ == 7) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, (LocationMessage) this.data_);
        }
        // Defaults are skipped here exactly as writeTo skips them, so the computed size matches
        // the written bytes.
        if (!this.id_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(51, this.id_);
        }
        if (this.time_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(52, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(53, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(54, this.to_);
        }
        // Each map entry is sized as an embedded message under field 100 or 101.
        for (Map.Entry<String, String> entry : this.extra_.entrySet()) {
            size += ExtraDefaultEntry.defaultEntry.computeMessageSize(100, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry2 : this.interExtra_.entrySet()) {
            size += InterExtraDefaultEntry.defaultEntry.computeMessageSize(101, entry2.getKey(), entry2.getValue());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Fields go out in ascending field-number order under the same conditions
        // getSerializedSize used; with dataCase_ 0 no payload is written.
        if (this.dataCase_ == 1) {
            output.writeMessage(1, (FileChunk) this.data_);
        }
        if (this.dataCase_ == 2) {
            output.writeMessage(2, (TextMessage) this.data_);
        }
        if (this.dataCase_ == 3) {
            output.writeMessage(3, (ImageInfo) this.data_);
        }
        if (this.dataCase_ == 4) {
            output.writeMessage(4, (AudioMessage) this.data_);
        }
        if (this.dataCase_ == 5) {
            output.writeMessage(5, (VideoMessage) this.data_);
        }
        if (this.dataCase_ == 6) {
            output.writeMessage(6, (FileContent) this.data_);
        }
        if (this.dataCase_ == 7) {
            output.writeMessage(7, (LocationMessage) this.data_);
        }
        if (!this.id_.isEmpty()) {
            output.writeString(51, this.id_);
        }
        if (this.time_ != 0) {
            output.writeInt64(52, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            output.writeString(53, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            output.writeString(TO_FIELD_NUMBER, this.to_);
        }
        // Map entries come out in each map's iteration order.
        for (Map.Entry<String, String> entry : this.extra_.entrySet()) {
            ExtraDefaultEntry.defaultEntry.serializeTo(output, 100, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry2 : this.interExtra_.entrySet()) {
            InterExtraDefaultEntry.defaultEntry.serializeTo(output, 101, entry2.getKey(), entry2.getValue());
        }
    }

    static {
        // Runs after DEFAULT_INSTANCE is built, freezing its maps; the write paths above check
        // isMutable before inserting.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
