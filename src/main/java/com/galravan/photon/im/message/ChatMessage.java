package com.galravan.photon.im.message;

import com.google.b.h;
import com.google.b.o;

import java.io.IOException;
import java.util.Map;

/**
 * im消息
 */
public final class ChatMessage extends com.google.b.o<ChatMessage, ChatMessage.Builder> implements ChatMessageOrBuilder {
  private int bitField0_;
  // number of the field held in data_, 0 when none is set
  public int dataCase_ = 0;
  /**
   * Holds the body whose type matches dataCase_: 1 FileChunk, 2 TextMessage, 3 ImageInfo, 4
   * AudioMessage, 5 VideoMessage, 6 FileContent, 7 LocationMessage. Any other pairing makes the
   * casts in getSerializedSize and writeTo throw ClassCastException. A case outside 0 to 7 makes
   * DataCase.forNumber return null, and the VISIT switch then throws NullPointerException.
   */
  public Object data_;
  public String id_;
  public long time_;
  public String fr_;
  public String to_;
  public int atType_;
  public com.google.b.q.h<String> atList_;
  public static final int ID_FIELD_NUMBER = 51;
  public static final int TIME_FIELD_NUMBER = 52;
  public static final int FR_FIELD_NUMBER = 53;
  public static final int TO_FIELD_NUMBER = 54;
  public static final int ATTYPE_FIELD_NUMBER = 55;
  public static final int ATLIST_FIELD_NUMBER = 56;
  public static final int RAW_FIELD_NUMBER = 1;
  public static final int TEXT_FIELD_NUMBER = 2;
  public static final int IMAGE_FIELD_NUMBER = 3;
  public static final int AUDIO_FIELD_NUMBER = 4;
  public static final int VIDEO_FIELD_NUMBER = 5;
  public static final int FILE_FIELD_NUMBER = 6;
  public static final int LOCATION_FIELD_NUMBER = 7;

  public static final int EXTRA_FIELD_NUMBER = 100;
  public com.google.b.x<String, String> extra_;

  public static final int INTEREXTRA_FIELD_NUMBER = 101;
  public com.google.b.x<String, String> interExtra_;

  public static ChatMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static com.google.b.ab<ChatMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Starts from the default instance, so the result holds only what mergeFrom takes from
   * chatMessage.
   */
  public static Builder newBuilderFrom(ChatMessage chatMessage) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(chatMessage);
  }

  @Override
  protected final Object dynamicMethod(
      com.google.b.o.j method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ChatMessage();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        com.google.b.o.k visitor = (com.google.b.o.k) arg1;
        ChatMessage other = (ChatMessage) arg2;
        id_ = visitor.a(
            !id_.isEmpty(), id_,
            !other.id_.isEmpty(), other.id_);
        time_ = visitor.a(
            time_ != 0, time_,
            other.time_ != 0, other.time_);
        fr_ = visitor.a(
            !fr_.isEmpty(), fr_,
            !other.fr_.isEmpty(), other.fr_);
        to_ = visitor.a(
            !to_.isEmpty(), to_,
            !other.to_.isEmpty(), other.to_);
        atType_ = visitor.a(atType_ != 0, atType_,
            other.atType_ != 0, other.atType_);
        atList_ = visitor.a(
            atList_,
            other.atList_);
        extra_ = visitor.a(extra_, other.extra_);
        interExtra_ = visitor.a(interExtra_, other.interExtra_);
        // The switch follows the other message's case. When that case is unset, only whether ours
        // is set is passed on.
        switch (DataCase.forNumber(other.dataCase_)) {
          case RAW: {
            data_ = visitor.a(dataCase_ == 1,
                data_, other.data_);
            break;
          }
          case TEXT: {
            data_ = visitor.a(dataCase_ == 2,
                data_, other.data_);
            break;
          }
          case IMAGE: {
            data_ = visitor.a(dataCase_ == 3,
                data_, other.data_);
            break;
          }
          case AUDIO: {
            data_ = visitor.a(dataCase_ == 4,
                data_, other.data_);
            break;
          }
          case VIDEO: {
            data_ = visitor.a(dataCase_ == 5,
                data_, other.data_);
            break;
          }
          case FILE: {
            data_ = visitor.a(dataCase_ == 6,
                data_, other.data_);
            break;
          }
          case LOCATION: {
            data_ = visitor.a(dataCase_ == 7,
                data_, other.data_);
            break;
          }
          case DATA_NOT_SET: {
            visitor.a(dataCase_ != 0);
            break;
          }
        }

        // Case and presence bits are copied only for this one visitor. A zero case in other leaves
        // ours as it is.
        if (visitor == com.google.b.o.i.a) {
          int value = other.dataCase_;
          if (value != 0) dataCase_ = value;
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.b.g input = (com.google.b.g) arg1;
        com.google.b.l extensionRegistry = (com.google.b.l) arg2;
        boolean done = false;
        while (!done) {
          try {
            // Each tag packs field number and wire type as number*8+type. For example, 410 =
            // 51*8+2 for id and 416 = 52*8+0 for time.
            int tag = input.a();
            switch (tag) {
              // A tag of 0 ends the loop.
              case 0:
                done = true;
                break;
              // Tags not listed here land in default, and the loop stops when that call returns
              // false. Placing default before the other cases does not change matching.
              default: {
                if (!input.b(tag)) {
                  done = true;
                }
                break;
              }
              // Field 1 (10 = 1*8+2). If the body already holds a FileChunk, the parsed one is
              // merged into it rather than replacing it. A body of another type is simply
              // replaced. Cases 18 to 58, for fields 2 to 7, follow the same pattern.
              case 10: {
                FileChunk.Builder builder = null;
                if (dataCase_ == 1) {
                  builder = ((FileChunk) data_).toBuilder();
                }
                data_ = input.a(FileChunk.parser(), extensionRegistry);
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
                data_ = input.a(TextMessage.getParser(), extensionRegistry);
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
                data_ = input.a(ImageInfo.getParser(), extensionRegistry);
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
                data_ = input.a(AudioMessage.getParser(), extensionRegistry);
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
                data_ = input.a(VideoMessage.getParser(), extensionRegistry);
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
                data_ = input.a(FileContent.getParser(), extensionRegistry);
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
                data_ = input.a(LocationMessage.parser(), extensionRegistry);
                if (builder != null) {
                  builder.mergeFrom((LocationMessage) data_);
                  data_ = builder.buildPartial();
                }
                dataCase_ = 7;
                break;
              }
              case 410: {
                id_ = input.l();
                break;
              }
              case 416: {
                time_ = input.f();
                break;
              }
              case 426: {
                fr_ = input.l();
                break;
              }
              case 434: {
                to_ = input.l();
                break;
              }
              case 440: {
                atType_ = input.o();
                break;
              }
              // Field 56 (450 = 56*8+2) repeats: each occurrence appends one entry, so duplicates
              // are kept in arrival order. The list is swapped for a mutable copy before the add
              // when the check fails.
              case 450: {
                String s = input.l();
                if (!atList_.a()) {
                  atList_ = com.google.b.o.mutableCopy(atList_);
                }
                atList_.add(s);
                break;
              }
              // Field 100 (802 = 100*8+2) gives one map entry per tag. The map is replaced by a
              // copy first when the check fails, as with atList_.
              case 802: {
                if (!extra_.d()) {
                  extra_ = extra_.b();
                }
                ExtraDefaults.defaultEntry.a(extra_, input, extensionRegistry);
                break;
              }
              case 810: {
                if (!interExtra_.d()) {
                  interExtra_ = interExtra_.b();
                }
                InterExtraDefaults.defaultEntry.a(interExtra_, input, extensionRegistry);
                break;
              }
            }
          } catch (com.google.b.r e) {
            // Both failures leave as RuntimeException. The IOException is first wrapped in
            // com.google.b.r with its message.
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new com.google.b.r(e.getMessage()).a(this));
          } finally {
          }
        }
      }
      // Also reached by falling through from MERGE_FROM_STREAM once the loop ends, so that case
      // returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked creation. PARSER is volatile, so a thread that sees it non-null also sees
        // the built parser, and the lock ensures only one is built.
        com.google.b.ab<ChatMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ChatMessage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser = new com.google.b.o.b_2<ChatMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list and both maps. Later writes go to copies, as the parse and Builder
        // paths arrange.
        atList_.b();
        extra_.c();
        interExtra_.c();
        return null;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  @Override
  public final int getSerializedSize() {
    // -1 means not yet computed. After the first call the cached value is returned, so fields must
    // not change once the size has been asked for.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (dataCase_ == 1) {
      size += h.b(1, (FileChunk) data_);
    }
    if (dataCase_ == 2) {
      size += h.b(2, (TextMessage) data_);
    }
    if (dataCase_ == 3) {
      size += h.b(3, (ImageInfo) data_);
    }
    if (dataCase_ == 4) {
      size += h.b(4, (AudioMessage) data_);
    }
    if (dataCase_ == 5) {
      size += h.b(5, (VideoMessage) data_);
    }
    if (dataCase_ == 6) {
      size += h.b(6, (FileContent) data_);
    }
    if (dataCase_ == 7) {
      size += h.b(7, (LocationMessage) data_);
    }
    // Empty strings, time 0 and the default at type are skipped, so after a round trip they read
    // the same as unset. writeTo uses the same conditions and must stay in step with this method.
    if (!id_.isEmpty()) {
      size += h.b(51, id_);
    }
    if (time_ != 0) {
      size += h.d(52, time_);
    }
    if (!fr_.isEmpty()) {
      size += h.b(53, fr_);
    }
    if (!to_.isEmpty()) {
      size += h.b(54, to_);
    }
    if (atType_ != AtType.AtTypeDefault.getNumber()) {
      size += h.f(55, atType_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < atList_.size(); i++)
        dataSize += h.b(atList_.get(i));

      size += dataSize;
      // Each element also needs tag 450 (56*8+2), which takes two varint bytes because it is at
      // least 128. Three entries add 6.
      size += 2 * atList_.size();
    }
    for (java.util.Map.Entry<String, String> entry : extra_.entrySet()) {
      size += ExtraDefaults.defaultEntry.a(100, entry.getKey(), entry.getValue());
    }
    for (java.util.Map.Entry<String, String> entry : interExtra_.entrySet()) {
      size += InterExtraDefaults.defaultEntry.a(101, entry.getKey(), entry.getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public final void writeTo(h output)
      throws IOException {
    // Fields go out in ascending number order: body 1 to 7, header 51 to 56, then maps 100 and
    // 101. At most one body branch runs.
    if (dataCase_ == 1) {
      output.a(1, (FileChunk) data_);
    }
    if (dataCase_ == 2) {
      output.a(2, (TextMessage) data_);
    }
    if (dataCase_ == 3) {
      output.a(3, (ImageInfo) data_);
    }
    if (dataCase_ == 4) {
      output.a(4, (AudioMessage) data_);
    }
    if (dataCase_ == 5) {
      output.a(5, (VideoMessage) data_);
    }
    if (dataCase_ == 6) {
      output.a(6, (FileContent) data_);
    }
    if (dataCase_ == 7) {
      output.a(7, (LocationMessage) data_);
    }
    if (!id_.isEmpty()) {
      output.a(51, id_);
    }
    if (time_ != 0) {
      output.a(52, time_);
    }
    if (!fr_.isEmpty()) {
      output.a(53, fr_);
    }
    if (!to_.isEmpty()) {
      output.a(54, to_);
    }
    if (atType_ != AtType.AtTypeDefault.getNumber()) {
      output.d(55, atType_);
    }
    for (int i = 0; i < atList_.size(); i++) {
      output.a(56, atList_.get(i));
    }
    for (java.util.Map.Entry<String, String> entry : extra_.entrySet()) {
      ExtraDefaults.defaultEntry.a(
          output, 100, entry.getKey(), entry.getValue());
    }
    for (java.util.Map.Entry<String, String> entry : interExtra_.entrySet()) {
      InterExtraDefaults.defaultEntry.a(
          output, 101, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Assigned and frozen in the static block below. Builders and the parser start from it.
   */
  private static final ChatMessage DEFAULT_INSTANCE;

  public enum AtType implements com.google.b.q.c_2 {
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
     * Never returned by forNumber, which gives null for numbers outside 0 to 2.
     */
    UNRECOGNIZED(-1),;

    private static final com.google.b.q.d_2<AtType>
        internalValueMap =
        new com.google.b.q.d_2<AtType>() {
          public com.google.b.q.c_2 findValueByNumber(int number) {
            return AtType.forNumber(number);
          }
        };
    private final int value;

    private AtType(int value) {
      this.value = value;
    }

    /**
     * Returns null for unknown numbers, so callers turning atType_ into an AtType must handle
     * null.
     */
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

  public enum DataCase
      implements com.google.b.q.c_2 {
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
     * Returns null outside 0 to 7.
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
   * Each body setter replaces whatever body was set before, so only the last one survives.
   */
  public static final class Builder extends
      o.a_2<ChatMessage, Builder>
      implements ChatMessageOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    public final Builder setTime(long time) {
      copyOnWrite();
      instance.time_ = time;
      return this;
    }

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
     * A null type throws NullPointerException. UNRECOGNIZED stores -1, which is then written as a
     * non-default value.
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

    public final Builder setAudio(AudioMessage builderForValue) {
      copyOnWrite();
      if (builderForValue == null) {
        throw new NullPointerException();
      }
      instance.data_ = builderForValue;
      instance.dataCase_ = 4;
      return this;
    }

    public final Builder setVideo(VideoMessage builderForValue) {
      copyOnWrite();
      if (builderForValue == null) {
        throw new NullPointerException();
      }
      instance.data_ = builderForValue;
      instance.dataCase_ = 5;
      return this;
    }

    /**
     * Appends to the existing entries; nothing is removed.
     */
    public final Builder addAllAtList(Iterable<String> values) {
      copyOnWrite();
      if (!instance.atList_.a()) {
        instance.atList_ =
            com.google.b.o.mutableCopy(instance.atList_);
      }
      com.google.b.a_2.addAll(values, instance.atList_);
      return this;
    }

    public final Builder setId(String id) {
      copyOnWrite();
      if (id == null) {
        throw new NullPointerException();
      }
      instance.id_ = id;
      return this;
    }

    public final Builder putInterExtra(String key, String value) {
      copyOnWrite();
      if (!instance.interExtra_.d()) {
        instance.interExtra_ =
            instance.interExtra_.b();
      }
      instance.interExtra_.put(key, value);
      return this;
    }

    public final Builder putAllExtra(Map<String, String> value) {
      copyOnWrite();
      if (!instance.extra_.d()) {
        instance.extra_ = instance.extra_.b();
      }
      instance.extra_.putAll(value);
      return this;
    }

    /**
     * Read-only view. Change the map through putInterExtra or putAllInterExtra.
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
      if (!instance.interExtra_.d()) {
        instance.interExtra_ = instance.interExtra_.b();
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
    // Must run before any builder or parser is used, since both start from DEFAULT_INSTANCE.
    DEFAULT_INSTANCE = new ChatMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private volatile static com.google.b.ab<ChatMessage> PARSER;

  /**
   * Strings start empty rather than null, which the isEmpty checks in sizing, writing and merging
   * rely on.
   */
  private ChatMessage() {
    id_ = "";
    fr_ = "";
    to_ = "";
    atType_ = 0;
    atList_ = emptyProtobufList();
    extra_ = com.google.b.x.a();
    interExtra_ = com.google.b.x.a();
  }

  /**
   * Entry template for field 100: string key and value, each defaulting to empty.
   */
  static final class ExtraDefaults {
    static final com.google.b.w<String, String> defaultEntry =
        com.google.b.w.a(
            com.google.b.ak.a_2.STRING,
            "",
            com.google.b.ak.a_2.STRING,
            "");
  }

  /**
   * Entry template for field 101, kept apart from the one for field 100.
   */
  static final class InterExtraDefaults {
    static final com.google.b.w<String, String> defaultEntry =
        com.google.b.w.a(
            com.google.b.ak.a_2.STRING,
            "",
            com.google.b.ak.a_2.STRING,
            "");
  }
}
