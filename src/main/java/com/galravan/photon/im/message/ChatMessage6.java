/*
 * Carries one chat message as a protobuf lite message: three strings (id_, fr_, to_), a long time,
 * a nested FileChunk, and two string-to-string maps at fields 100 and 101. Builders copy the
 * frozen default instance and fill fields through setters. The library then drives creation,
 * freezing, merging and parsing through dynamicMethod. writeTo and getSerializedSize walk the same
 * fields in field-number order and must stay in step, because the cached size tells serialization
 * how many bytes to expect.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class ChatMessage6 extends GeneratedMessageLite<ChatMessage6, ChatMessage6.ChatMessageBuilder> implements ChatMessageMarker {
    private static final ChatMessage6 DEFAULT_INSTANCE;
    public static final int DATA_FIELD_NUMBER = 2;
    public static final int EXTRA_FIELD_NUMBER = 100;
    public static final int FR_FIELD_NUMBER = 4;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int INTEREXTRA_FIELD_NUMBER = 101;
    private static volatile Parser<ChatMessage6> PARSER;
    public static final int TIME_FIELD_NUMBER = 3;
    public static final int TO_FIELD_NUMBER = 5;
    /**
     * Only combined by OR during a merge visit.
     */
    private int bitField0_;
    /**
     * Null means absent; getData then returns FileChunk's default, and writeTo skips field 2.
     */
    private FileChunk data_;
    /**
     * Both maps start as the shared empty map field, which is immutable. Every writer takes a
     * mutableCopy first, and MAKE_IMMUTABLE freezes the maps again.
     */
    public MapFieldLite<String, String> extra_ = MapFieldLite.emptyMapField();
    MapFieldLite<String, String> interExtra_ = MapFieldLite.emptyMapField();
    /**
     * An empty string means unset for id_, fr_ and to_: nothing is written, and a merge does not
     * take it.
     */
    public String id_ = "";
    public String fr_ = "";
    public String to_ = "";
    /**
     * Zero means unset, as the empty value does for the strings.
     */
    public long time_;

    static final class InterExtraEntryHolder {
        /**
         * Prototype entry for field 101 with a string key and value, both defaulting to empty; as
         * a nested holder it is built only when the class is first used.
         */
        static final MapEntryLite<String, String> DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    static final class ExtraEntryHolder {
        /**
         * Prototype of the same shape, used to read, write and size the entries of field 100.
         */
        static final MapEntryLite<String, String> DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    /**
     * Edits a private copy of the message; every setter calls copyOnWrite before changing
     * anything, so messages already built stay as they were.
     */
    public static final class ChatMessageBuilder extends GeneratedMessageLite.Builder<ChatMessage6, ChatMessageBuilder> implements ChatMessageMarker {
        private ChatMessageBuilder() {
            super(ChatMessage6.DEFAULT_INSTANCE);
        }

        public final ChatMessageBuilder setId(String value) {
            copyOnWrite();
            // A null throws NullPointerException after the copy but before any field changes, so
            // the builder's values stay as they were; setData, setFr and setTo behave the same
            // way.
            if (value == null) {
                throw new NullPointerException();
            }
            ((ChatMessage6) this.instance).id_ = value;
            return this;
        }

        /**
         * Replaces the chunk entirely; unlike a stream merge, nothing from an earlier chunk is
         * kept.
         */
        public final ChatMessageBuilder setData(FileChunk value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            }
            ((ChatMessage6) this.instance).data_ = value;
            return this;
        }

        /**
         * Zero clears the field, since zero is never written.
         */
        public final ChatMessageBuilder setTime(long value) {
            copyOnWrite();
            ((ChatMessage6) this.instance).time_ = value;
            return this;
        }

        public final ChatMessageBuilder setFr(String value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            }
            ((ChatMessage6) this.instance).fr_ = value;
            return this;
        }

        public final ChatMessageBuilder setTo(String value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            }
            ((ChatMessage6) this.instance).to_ = value;
            return this;
        }

        public final ChatMessageBuilder putInterExtra(String key, String value) {
            // The map is copied on first write, because the instance may still hold the shared
            // empty map or one frozen by MAKE_IMMUTABLE; an existing key gets the new value.
            copyOnWrite();
            if (!((ChatMessage6) this.instance).interExtra_.isMutable()) {
                ((ChatMessage6) this.instance).interExtra_ = ((ChatMessage6) this.instance).interExtra_.mutableCopy();
            }
            ((ChatMessage6) this.instance).interExtra_.put(key, value);
            return this;
        }

        public final ChatMessageBuilder putAllInterExtra(Map<String, String> values) {
            // Adds every entry of values under the same copy-first rule, replacing values under
            // keys that are already present.
            copyOnWrite();
            if (!((ChatMessage6) this.instance).interExtra_.isMutable()) {
                ((ChatMessage6) this.instance).interExtra_ = ((ChatMessage6) this.instance).interExtra_.mutableCopy();
            }
            ((ChatMessage6) this.instance).interExtra_.putAll(values);
            return this;
        }

        /**
         * A read-only view of the current instance's map. A view taken before a later put may not
         * see that put, because the put can swap in a copied map or instance.
         */
        public final Map<String, String> getInterExtraMap() {
            return Collections.unmodifiableMap(Collections.unmodifiableMap(((ChatMessage6) this.instance).interExtra_));
        }
    }

    public static ChatMessageBuilder newBuilderFrom(ChatMessage6 message) {
        // Merges message into a fresh builder, so the builder starts with every set field of
        // message and later changes never touch message itself.
        return ((ChatMessageBuilder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(message);
    }

    public static ChatMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ChatMessage6 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ChatMessage6> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private ChatMessage6() {
    }

    public final FileChunk getData() {
        // Never returns null, so callers can read chunk fields without first checking presence.
        return this.data_ == null ? FileChunk.getDefaultInstance() : this.data_;
    }

    static {
        DEFAULT_INSTANCE = new ChatMessage6();
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean hasTime = true;
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatMessage6();
            case IS_INITIALIZED:
                // A non-null result means initialized; no field is required.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes both maps so that a built message cannot be changed through them.
                this.extra_.makeImmutable();
                this.interExtra_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new ChatMessageBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ChatMessage6 other = (ChatMessage6) arg1;
                // isEmpty() ^ true is the presence flag: under the merge visitor a non-empty id in
                // other replaces this one and an empty one keeps it; fr_ and to_ follow the same
                // rule.
                this.id_ = visitor.visitString(this.id_.isEmpty() ^ true, this.id_, other.id_.isEmpty() ^ true, other.id_);
                // Nested chunks are merged field by field when both are present; otherwise
                // whichever one is non-null is kept.
                this.data_ = (FileChunk) visitor.visitMessage(this.data_, other.data_);
                if (this.time_ == 0) {
                    hasTime = false;
                }
                this.time_ = visitor.visitLong(hasTime, this.time_, other.time_ == 0 ? false : true, other.time_);
                this.fr_ = visitor.visitString(this.fr_.isEmpty() ^ true, this.fr_, other.fr_.isEmpty() ^ true, other.fr_);
                this.to_ = visitor.visitString(this.to_.isEmpty() ^ true, this.to_, other.to_.isEmpty() ^ true, other.to_);
                // With the merge visitor, entries from other are added to a mutable copy of this
                // map, replacing values under equal keys.
                this.extra_ = visitor.visitMap(this.extra_, other.extra_);
                this.interExtra_ = visitor.visitMap(this.interExtra_, other.interExtra_);
                // Presence bits are combined only for a merge; other visitors leave them as they
                // are.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                // Passed on to nested FileChunk parsing and map-entry parsing.
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // A tag is (field << 3) | wire type: 10 is field 1 length-delimited,
                            // 24 is field 3 varint, and 802 is field 100 length-delimited (100 × 8
                            // + 2).
                            case 10:
                                // readStringRequireUtf8 rejects bytes that are not valid UTF-8
                                // with an InvalidProtocolBufferException.
                                this.id_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                // merge a repeated occurrence into the already parsed message
                                FileChunk.Builder subBuilder = this.data_ != null ? (FileChunk.Builder) this.data_.toBuilder() : null;
                                this.data_ = (FileChunk) input.readMessage(FileChunk.parser(), extensionRegistry);
                                // If data_ was set before, the new chunk is merged over the old
                                // one: fields set in the new chunk win and the rest keep their old
                                // values.
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.data_);
                                    this.data_ = (FileChunk) subBuilder.buildPartial();
                                    break;
                                }
                                break;
                            case 24:
                                this.time_ = input.readInt64();
                                break;
                            case 34:
                                this.fr_ = input.readStringRequireUtf8();
                                break;
                            case 42:
                                this.to_ = input.readStringRequireUtf8();
                                break;
                            case 802:
                                if (!this.extra_.isMutable()) {
                                    this.extra_ = this.extra_.mutableCopy();
                                }
                                // Each map entry arrives as its own nested message; parseInto
                                // reads its key and value and puts them in the map, so a repeated
                                // key keeps the last value.
                                ExtraEntryHolder.DEFAULT_ENTRY.parseInto(this.extra_, input, extensionRegistry);
                                break;
                            case 810:
                                if (!this.interExtra_.isMutable()) {
                                    this.interExtra_ = this.interExtra_.mutableCopy();
                                }
                                InterExtraEntryHolder.DEFAULT_ENTRY.parseInto(this.interExtra_, input, extensionRegistry);
                                break;
                            default:
                                // Unknown fields are skipped; skipField returns false on an
                                // end-group tag, which ends this message.
                                if (input.skipField(tag)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave as unchecked exceptions carrying the partly filled
                        // message; other I/O errors become an InvalidProtocolBufferException
                        // first.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field creates the parser at most once.
                if (PARSER == null) {
                    synchronized (ChatMessage6.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Empty strings, a zero time and a null chunk stay off the wire; fields are written in
        // field-number order.
        if (!this.id_.isEmpty()) {
            output.writeString(1, this.id_);
        }
        if (this.data_ != null) {
            // data_ is non-null here, so getData returns it unchanged.
            output.writeMessage(2, getData());
        }
        if (this.time_ != 0) {
            output.writeInt64(3, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            output.writeString(4, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            output.writeString(5, this.to_);
        }
        // Each map entry is written as a separate field-100 entry message, in the map's iteration
        // order.
        for (Map.Entry<String, String> entry : this.extra_.entrySet()) {
            ExtraEntryHolder.DEFAULT_ENTRY.serializeTo(output, 100, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry2 : this.interExtra_.entrySet()) {
            InterExtraEntryHolder.DEFAULT_ENTRY.serializeTo(output, 101, entry2.getKey(), entry2.getValue());
        }
    }

    @Override
    public final int getSerializedSize() {
        // -1 means not yet computed. Example: with only id "ab" and time 1 set, the size is 4 + 2
        // = 6, namely a tag byte, a length byte and 2 bytes for the id, then a tag byte and varint
        // 1.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.id_.isEmpty()) {
            size = 0 + CodedOutputStream.computeStringSize(1, this.id_);
        }
        if (this.data_ != null) {
            size += CodedOutputStream.computeMessageSize(2, getData());
        }
        if (this.time_ != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.time_);
        }
        if (!this.fr_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, this.fr_);
        }
        if (!this.to_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.to_);
        }
        // Each entry costs its key and value sizes plus its own tag and length; the tags take two
        // bytes, because 802 and 810 exceed 127.
        for (Map.Entry<String, String> entry : this.extra_.entrySet()) {
            size += ExtraEntryHolder.DEFAULT_ENTRY.computeMessageSize(100, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry2 : this.interExtra_.entrySet()) {
            size += InterExtraEntryHolder.DEFAULT_ENTRY.computeMessageSize(101, entry2.getKey(), entry2.getValue());
        }
        this.memoizedSerializedSize = size;
        return size;
    }
}
