/*
 * Holds one chat message in protobuf-lite form. It has header fields (id_, time_, fr_, to_,
 * atType_, atList_), two string maps, and at most one payload out of seven kinds: data_ keeps the
 * object and dataCase_ keeps its field number. Builder setters copy the instance before writing
 * and fill these fields. dynamicMethod answers the runtime's requests to create, merge, parse and
 * freeze instances. getSerializedSize and writeTo must encode the same fields, in the same order,
 * with the same rules for skipping defaults. A frozen DEFAULT_INSTANCE seeds every builder and the
 * parser.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.util.Map;

/**
 * im消息
 */
public final class ChatMessage extends com.google.protobuf.GeneratedMessageLite<ChatMessage, ChatMessage.Builder> implements ChatMessageOrBuilder {
  /**
   * Presence bits; in this class they change only when a merge ORs in the other message's bits.
   */
  private int bitField0_;
  // number of the field held in data_, 0 when none is set
  public int dataCase_ = 0;
  /**
   * Payload object for the member named by dataCase_. The casts in writeTo and getSerializedSize
   * rely on the two matching, and each payload setter and the parser set both together.
   */
  public Object data_;
  /**
   * The constructor starts these strings empty and the Builder setters reject null. The isEmpty
   * checks in VISIT and in encoding depend on that.
   */
  public String id_;
  /**
   * Zero counts as unset: it is neither written nor counted in the size, and a merge takes the
   * other's value whenever it is nonzero.
   */
  public long time_;
  public String fr_;
  public String to_;
  /**
   * Stored as the raw number rather than an AtType, so numbers outside the enum survive parsing
   * and re-encoding unchanged.
   */
  public int atType_;
  public com.google.protobuf.Internal.ProtobufList<String> atList_;
  /**
   * Header fields use numbers 51 to 56, so each of their tags needs two varint bytes (51 * 8 + 2 =
   * 410 > 127). Payload tags 10 to 58 fit in one byte.
   */
  public static final int ID_FIELD_NUMBER = 51;
  public static final int TIME_FIELD_NUMBER = 52;
  public static final int FR_FIELD_NUMBER = 53;
  public static final int TO_FIELD_NUMBER = 54;
  public static final int ATTYPE_FIELD_NUMBER = 55;
  public static final int ATLIST_FIELD_NUMBER = 56;
  /**
   * Payload field numbers double as dataCase_ values: a TEXT payload, field 2, leaves 2 in
   * dataCase_.
   */
  public static final int RAW_FIELD_NUMBER = 1;
  public static final int TEXT_FIELD_NUMBER = 2;
  public static final int IMAGE_FIELD_NUMBER = 3;
  public static final int AUDIO_FIELD_NUMBER = 4;
  public static final int VIDEO_FIELD_NUMBER = 5;
  public static final int FILE_FIELD_NUMBER = 6;
  public static final int LOCATION_FIELD_NUMBER = 7;

  public static final int EXTRA_FIELD_NUMBER = 100;
  /**
   * Encoded as repeated key/value entries under field 100, interExtra_ under 101.
   */
  public com.google.protobuf.MapFieldLite<String, String> extra_;

  public static final int INTEREXTRA_FIELD_NUMBER = 101;
  public com.google.protobuf.MapFieldLite<String, String> interExtra_;

  public static ChatMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the parser that GET_PARSER creates on first use.
   */
  public static com.google.protobuf.Parser<ChatMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Each builder starts from the frozen default instance and copies it on its first write.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Merges the given message into an empty builder: its nonempty strings and nonzero numbers, its
   * list items, its map entries and its payload if it has one.
   */
  public static Builder newBuilderFrom(ChatMessage chatMessage) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(chatMessage);
  }

  /**
   * Single entry point the protobuf-lite runtime calls. arg1 and arg2 mean something different in
   * each case, as the casts below show.
   */
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ChatMessage();
      }
      // A non-null answer reports the message as initialized; no field here is required.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // For each field the visitor gets whether each side is non-default plus both values, and its
      // result is stored back. With the merge visitor, other.id_ = "a" replaces id_, while an
      // empty other.id_ leaves it unchanged.
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        ChatMessage other = (ChatMessage) arg2;
        id_ = visitor.visitString(
            !id_.isEmpty(), id_,
            !other.id_.isEmpty(), other.id_);
        time_ = visitor.visitLong(
            time_ != 0, time_,
            other.time_ != 0, other.time_);
        fr_ = visitor.visitString(
            !fr_.isEmpty(), fr_,
            !other.fr_.isEmpty(), other.fr_);
        to_ = visitor.visitString(
            !to_.isEmpty(), to_,
            !other.to_.isEmpty(), other.to_);
        atType_ = visitor.visitInt(atType_ != 0, atType_,
            other.atType_ != 0, other.atType_);
        atList_ = visitor.visitList(
            atList_,
            other.atList_);
        extra_ = visitor.visitMap(extra_, other.extra_);
        interExtra_ = visitor.visitMap(interExtra_, other.interExtra_);
        // The branch follows the other message's case. visitOneofMessage is told whether this
        // message holds the same member, so a payload of the same kind can be combined while a
        // different kind is taken over.
        switch (DataCase.forNumber(other.dataCase_)) {
          case RAW: {
            data_ = visitor.visitOneofMessage(dataCase_ == 1,
                data_, other.data_);
            break;
          }
          case TEXT: {
            data_ = visitor.visitOneofMessage(dataCase_ == 2,
                data_, other.data_);
            break;
          }
          case IMAGE: {
            data_ = visitor.visitOneofMessage(dataCase_ == 3,
                data_, other.data_);
            break;
          }
          case AUDIO: {
            data_ = visitor.visitOneofMessage(dataCase_ == 4,
                data_, other.data_);
            break;
          }
          case VIDEO: {
            data_ = visitor.visitOneofMessage(dataCase_ == 5,
                data_, other.data_);
            break;
          }
          case FILE: {
            data_ = visitor.visitOneofMessage(dataCase_ == 6,
                data_, other.data_);
            break;
          }
          case LOCATION: {
            data_ = visitor.visitOneofMessage(dataCase_ == 7,
                data_, other.data_);
            break;
          }
          // When the other has no payload, the visitor only learns whether this one has one, and
          // data_ stays as it is.
          case DATA_NOT_SET: {
            visitor.visitOneofNotSet(dataCase_ != 0);
            break;
          }
        }

        // Only a merge updates the case number and presence bits, and only when the other holds a
        // payload, so merging a message without a payload keeps this one's payload.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          int value = other.dataCase_;
          if (value != 0) dataCase_ = value;
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      // Reads fields until the input ends. Each tag is the field number times 8 plus the wire
      // type: 18 is field 2 as a length-delimited message, and 416 is field 52 as a varint.
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg1;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg2;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 means the input is exhausted.
              case 0:
                done = true;
                break;
              default: {
                // Unknown fields are skipped; skipField returns false on an end-group tag, which
                // also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // If a payload of the same kind is already present, the new one is merged into a
              // copy of it, so several field-1 records combine into one. A payload of any other
              // kind is simply replaced.
              case 10: {
                FileChunk.Builder builder = null;
                if (dataCase_ == 1) {
                  builder = ((FileChunk) data_).toBuilder();
                }
                data_ = input.readMessage(FileChunk.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((FileChunk) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 1;
                break;
              }
              case 18: {
                TextMessage.TextMessageBuilder builder = null;
                if (dataCase_ == 2) {
                  builder = ((TextMessage) data_).toBuilder();
                }
                data_ = input.readMessage(TextMessage.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((TextMessage) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 2;
                break;
              }
              case 26: {
                ImageInfo.Builder builder = null;
                if (dataCase_ == 3) {
                  builder = ((ImageInfo) data_).toBuilder();
                }
                data_ = input.readMessage(ImageInfo.getParser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((ImageInfo) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 3;
                break;
              }
              case 34: {
                AudioMessage.AudioMessageBuilder builder = null;
                if (dataCase_ == 4) {
                  builder = ((AudioMessage) data_).toBuilder();
                }
                data_ = input.readMessage(AudioMessage.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((AudioMessage) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 4;
                break;
              }
              case 42: {
                VideoMessage.VideoMessageBuilder builder = null;
                if (dataCase_ == 5) {
                  builder = ((VideoMessage) data_).toBuilder();
                }
                data_ = input.readMessage(VideoMessage.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((VideoMessage) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 5;
                break;
              }
              case 50: {
                FileContent.Builder builder = null;
                if (dataCase_ == 6) {
                  builder = ((FileContent) data_).toBuilder();
                }
                data_ = input.readMessage(FileContent.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((FileContent) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 6;
                break;
              }
              case 58: {
                LocationMessage.Builder builder = null;
                if (dataCase_ == 7) {
                  builder = ((LocationMessage) data_).toBuilder();
                }
                data_ = input.readMessage(LocationMessage.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((LocationMessage) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 7;
                break;
              }
              case 410: {
                // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException,
                // which ends parsing through the catch below.
                id_ = input.readStringRequireUtf8();
                break;
              }
              case 416: {
                time_ = input.readInt64();
                break;
              }
              case 426: {
                fr_ = input.readStringRequireUtf8();
                break;
              }
              case 434: {
                to_ = input.readStringRequireUtf8();
                break;
              }
              case 440: {
                atType_ = input.readEnum();
                break;
              }
              // Tag 450 is field 56. Each record appends one item, so list order follows wire
              // order, and the shared empty list is copied first.
              case 450: {
                String s = input.readStringRequireUtf8();
                if (!atList_.isModifiable()) {
                  atList_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(atList_);
                }
                atList_.add(s);
                break;
              }
              // Each tag-802 record is one key/value entry of extra_. It is parsed into the map
              // after the map is made mutable.
              case 802: {
                if (!extra_.isMutable()) {
                  extra_ = extra_.mutableCopy();
                }
                ExtraDefaults.defaultEntry.parseInto(extra_, input, extensionRegistry);
                break;
              }
              case 810: {
                if (!interExtra_.isMutable()) {
                  interExtra_ = interExtra_.mutableCopy();
                }
                InterExtraDefaults.defaultEntry.parseInto(interExtra_, input, extensionRegistry);
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Both failures leave as RuntimeException. The IOException is first wrapped in
            // com.google.protobuf.InvalidProtocolBufferException with its message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
      }
      // MERGE_FROM_STREAM falls through to here once parsing ends, so it also returns
      // DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      // Double-checked lazy creation. PARSER is volatile, so a thread that sees it non-null sees a
      // fully built parser, and the lock is taken only until the first parser is stored.
      case GET_PARSER: {
        com.google.protobuf.Parser<ChatMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ChatMessage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ChatMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      // Freezes the list and both maps; later writers see them as unmodifiable and copy them
      // before adding.
      case MAKE_IMMUTABLE: {
        atList_.makeImmutable();
        extra_.makeImmutable();
        interExtra_.makeImmutable();
        return null;
      }
      // Any other request is unsupported and throws.
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Returns the cached size when it is not -1. Otherwise it adds up each field's tag and body
   * exactly as writeTo emits them and caches the total, so fields must not change after the first
   * call.
   */
  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // At most one of these seven checks can hold, since dataCase_ names a single member.
    if (dataCase_ == 1) {
      size += CodedOutputStream.computeMessageSize(1, (FileChunk) data_);
    }
    if (dataCase_ == 2) {
      size += CodedOutputStream.computeMessageSize(2, (TextMessage) data_);
    }
    if (dataCase_ == 3) {
      size += CodedOutputStream.computeMessageSize(3, (ImageInfo) data_);
    }
    if (dataCase_ == 4) {
      size += CodedOutputStream.computeMessageSize(4, (AudioMessage) data_);
    }
    if (dataCase_ == 5) {
      size += CodedOutputStream.computeMessageSize(5, (VideoMessage) data_);
    }
    if (dataCase_ == 6) {
      size += CodedOutputStream.computeMessageSize(6, (FileContent) data_);
    }
    if (dataCase_ == 7) {
      size += CodedOutputStream.computeMessageSize(7, (LocationMessage) data_);
    }
    if (!id_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(51, id_);
    }
    if (time_ != 0) {
      size += CodedOutputStream.computeInt64Size(52, time_);
    }
    if (!fr_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(53, fr_);
    }
    if (!to_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(54, to_);
    }
    // A zero atType_ is the default and adds nothing; any other number counts, even one AtType
    // does not know.
    if (atType_ != AtType.AtTypeDefault.getNumber()) {
      size += CodedOutputStream.computeInt32Size(55, atType_);
    }
    {
      // Each item costs its length-prefixed bytes plus a two-byte tag (56 * 8 + 2 = 450). Items
      // "ab" and "c" give (1+2) + (1+1) + 2*2 = 9 bytes.
      int dataSize = 0;
      for (int i = 0; i < atList_.size(); i++)
        dataSize += CodedOutputStream.computeStringSizeNoTag(atList_.get(i));

      size += dataSize;
      size += 2 * atList_.size();
    }
    // Each entry counts as a nested message under field 100 that holds the key and the value.
    for (java.util.Map.Entry<String, String> entry : extra_.entrySet()) {
      size += ExtraDefaults.defaultEntry.computeMessageSize(100, entry.getKey(), entry.getValue());
    }
    for (java.util.Map.Entry<String, String> entry : interExtra_.entrySet()) {
      size += InterExtraDefaults.defaultEntry.computeMessageSize(101, entry.getKey(), entry.getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Writes the payload first, then the header fields, the list and both maps, skipping defaults
   * just as getSerializedSize does. Change the two together, or the cached size will not match the
   * bytes written.
   */
  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException {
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
      output.writeString(51, id_);
    }
    if (time_ != 0) {
      output.writeInt64(52, time_);
    }
    if (!fr_.isEmpty()) {
      output.writeString(53, fr_);
    }
    if (!to_.isEmpty()) {
      output.writeString(54, to_);
    }
    if (atType_ != AtType.AtTypeDefault.getNumber()) {
      output.writeEnum(55, atType_);
    }
    for (int i = 0; i < atList_.size(); i++) {
      output.writeString(56, atList_.get(i));
    }
    for (java.util.Map.Entry<String, String> entry : extra_.entrySet()) {
      ExtraDefaults.defaultEntry.serializeTo(
          output, 100, entry.getKey(), entry.getValue());
    }
    for (java.util.Map.Entry<String, String> entry : interExtra_.entrySet()) {
      InterExtraDefaults.defaultEntry.serializeTo(
          output, 101, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Frozen empty message built in the static block; returned for GET_DEFAULT_INSTANCE and
   * IS_INITIALIZED, and the base for every builder and the parser.
   */
  private static final ChatMessage DEFAULT_INSTANCE;

  /**
   * Values for atType_; the message stores only their numbers.
   */
  public enum AtType implements com.google.protobuf.Internal.EnumLite {
    /**
     * 默认
     */
    AtTypeDefault(0),
    AtTypeNotAll(1),
    /**
     * @所有人
     */
    AtTypeAll(2),
    /**
     * UNRECOGNIZED holds -1, but forNumber never returns it: any number other than 0, 1 or 2 gives
     * null.
     */
    UNRECOGNIZED(-1),;

    /**
     * Lookup table for the runtime that passes each number to forNumber.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<AtType>
        internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<AtType>() {
          public AtType findValueByNumber(int number) {
            return AtType.forNumber(number);
          }
        };
    private final int value;

    private AtType(int value) {
      this.value = value;
    }

    public static AtType forNumber(int value) {
      switch (value) {
        case 0:
          return AtTypeDefault;
        case 1:
          return AtTypeNotAll;
        case 2:
          return AtTypeAll;
        default:
          return null;
      }
    }

    @Override
    public final int getNumber() {
      return value;
    }
  }

  /**
   * Names which payload data_ holds. Its numbers equal the payload field numbers, with 0 for none.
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
     * Maps a dataCase_ value to its constant; numbers outside 0 to 7 give null.
     */
    public static DataCase forNumber(int value) {
      switch (value) {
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
        default:
          return null;
      }
    }

    @Override
    public final int getNumber() {
      return this.value;
    }
  }

  /**
   * Edits a private copy of a ChatMessage. Each setter calls copyOnWrite first, so the shared
   * default instance is never changed.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<ChatMessage, Builder>
      implements ChatMessageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * Zero cannot be told apart from unset, because it is not encoded.
     */
    public final Builder setTime(long time) {
      copyOnWrite();
      instance.time_ = time;
      return this;
    }

    /**
     * Setting any payload replaces the current one, whatever its kind, since data_ and dataCase_
     * are overwritten together. The null check runs after copyOnWrite, so a rejected call still
     * leaves the copy in place.
     */
    public final Builder setFile(FileContent file) {
      copyOnWrite();
      if (file == null) {
        throw new NullPointerException();
      }
      instance.data_ = file;
      instance.dataCase_ = 6;
      return this;
    }

    /**
     * Stores the enum's number, so UNRECOGNIZED stores -1; a null type throws from getNumber.
     */
    public final Builder setAtType(AtType type) {
      copyOnWrite();
      instance.atType_ = type.getNumber();
      return this;
    }

    public final Builder setImage(ImageInfo image) {
      copyOnWrite();
      if (image == null) {
        throw new NullPointerException();
      }
      instance.data_ = image;
      instance.dataCase_ = 3;
      return this;
    }

    public final Builder setLocation(LocationMessage locationMessage) {
      copyOnWrite();
      if (locationMessage == null) {
        throw new NullPointerException();
      }
      instance.data_ = locationMessage;
      instance.dataCase_ = 7;
      return this;
    }


    public final Builder setRaw(FileChunk chunk) {
      copyOnWrite();
      if (chunk == null) {
        throw new NullPointerException();
      }
      instance.data_ = chunk;
      instance.dataCase_ = 1;
      return this;
    }

    public final Builder setText(TextMessage text) {
      copyOnWrite();
      if (text == null) {
        throw new NullPointerException();
      }
      instance.data_ = text;
      instance.dataCase_ = 2;
      return this;
    }

    public final Builder setAudio(AudioMessage audio) {
      copyOnWrite();
      if (audio == null) {
        throw new NullPointerException();
      }
      instance.data_ = audio;
      instance.dataCase_ = 4;
      return this;
    }

    public final Builder setVideo(VideoMessage video) {
      copyOnWrite();
      if (video == null) {
        throw new NullPointerException();
      }
      instance.data_ = video;
      instance.dataCase_ = 5;
      return this;
    }

    /**
     * Appends the values after the existing items, making the list mutable first if it is the
     * shared or frozen one.
     */
    public final Builder addAllAtList(Iterable<String> values) {
      copyOnWrite();
      if (!instance.atList_.isModifiable()) {
        instance.atList_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(instance.atList_);
      }
      com.google.protobuf.AbstractMessageLite.addAll(values, instance.atList_);
      return this;
    }

    /**
     * Rejecting null keeps id_ usable by the isEmpty checks; setFr and setTo do the same.
     */
    public final Builder setId(String id) {
      copyOnWrite();
      if (id == null) {
        throw new NullPointerException();
      }
      instance.id_ = id;
      return this;
    }

    /**
     * Adds one entry or overwrites it. The map is copied first, because it may still be the shared
     * empty map or a frozen one.
     */
    public final Builder putInterExtra(String key, String value) {
      copyOnWrite();
      if (!instance.interExtra_.isMutable()) {
        instance.interExtra_ =
            instance.interExtra_.mutableCopy();
      }
      instance.interExtra_.put(key, value);
      return this;
    }

    /**
     * Copies every entry of value into extra_; keys already present take the new values.
     */
    public final Builder putAllExtra(Map<String, String> value) {
      copyOnWrite();
      if (!instance.extra_.isMutable()) {
        instance.extra_ = instance.extra_.mutableCopy();
      }
      instance.extra_.putAll(value);
      return this;
    }

    /**
     * Returns a read-only view of the builder's current interExtra_ instead of a copy.
     */
    public final Map<String, String> getInterExtraMap() {
      return java.util.Collections.unmodifiableMap(
          java.util.Collections.unmodifiableMap(((ChatMessage) instance).interExtra_));
    }

    public final Builder setFr(String fr) {
      copyOnWrite();
      if (fr == null) {
        throw new NullPointerException();
      }
      instance.fr_ = fr;
      return this;
    }

    public final Builder putAllInterExtra(Map<String, String> value) {
      copyOnWrite();
      if (!instance.interExtra_.isMutable()) {
        instance.interExtra_ = instance.interExtra_.mutableCopy();
      }
      instance.interExtra_.putAll(value);
      return this;
    }

    public final Builder setTo(String to) {
      copyOnWrite();
      if (to == null) {
        throw new NullPointerException();
      }
      instance.to_ = to;
      return this;
    }

  }

  static {
    // makeImmutable runs MAKE_IMMUTABLE, freezing the default's list and maps before any builder
    // or parser uses them.
    DEFAULT_INSTANCE = new ChatMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private volatile static com.google.protobuf.Parser<ChatMessage> PARSER;

  /**
   * Strings start empty and the collections start as shared empty instances that cannot be
   * modified. Writers therefore check isModifiable or isMutable and copy before adding.
   */
  private ChatMessage() {
    id_ = "";
    fr_ = "";
    to_ = "";
    atType_ = 0;
    atList_ = emptyProtobufList();
    extra_ = com.google.protobuf.MapFieldLite.emptyMapField();
    interExtra_ = com.google.protobuf.MapFieldLite.emptyMapField();
  }

  /**
   * Entry template for extra_: it encodes and parses one pair as a nested message with a string
   * key and a string value.
   */
  static final class ExtraDefaults {
    static final com.google.protobuf.MapEntryLite<String, String> defaultEntry =
        com.google.protobuf.MapEntryLite.newDefaultInstance(
            com.google.protobuf.WireFormat.FieldType.STRING,
            "",
            com.google.protobuf.WireFormat.FieldType.STRING,
            "");
  }

  /**
   * The same template for interExtra_, used under field 101.
   */
  static final class InterExtraDefaults {
    static final com.google.protobuf.MapEntryLite<String, String> defaultEntry =
        com.google.protobuf.MapEntryLite.newDefaultInstance(
            com.google.protobuf.WireFormat.FieldType.STRING,
            "",
            com.google.protobuf.WireFormat.FieldType.STRING,
            "");
  }
}
