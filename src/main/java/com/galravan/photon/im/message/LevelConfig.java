/*
 * Protobuf-lite message with one int32 level in field 1. Zero is left off the wire, and any other
 * value is written as a varint after a one-byte tag. Parsing reads tag 8 and skips other fields; a
 * frozen default instance seeds the builder and the lazily made parser, and the lite base class
 * reaches the other operations through dynamicMethod.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

/**
 * Lite message carrying a single integer level (field 1).
 */
public final class LevelConfig extends
    com.google.protobuf.GeneratedMessageLite<LevelConfig, LevelConfig.Builder> implements
    LevelConfigOrBuilder {
  private LevelConfig() {
  }
  public static final int LEVEL_FIELD_NUMBER = 1;
  private int level_;

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    if (level_ != 0) {
      output.writeInt32(1, level_);
    }
  }

  @Override
  public final int getSerializedSize() {
    // -1 marks a size not yet computed; after the first call the total is cached in the base class
    // field and returned directly.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (level_ != 0) {
      // computeInt32Size counts the tag byte plus the varint: a level of 300 gives 1 + 2 = 3
      // bytes, and any negative level is sign-extended to 10 varint bytes, giving 11.
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(1, level_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<LevelConfig, Builder>
      implements
      LevelConfigOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new LevelConfig();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        LevelConfig other = (LevelConfig) arg2;
        // The presence flags are level_ != 0, so when merging a nonzero level in other replaces
        // this one, while a zero in other counts as unset and keeps this value.
        level_ = visitor.visitInt(level_ != 0, level_,
            other.level_ != 0, other.level_);
        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor unused =
            com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg1;
        boolean done = false;
        try {
          while (!done) {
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
              // Tag 8 is field 1 with wire type 0 (varint); if the field appears twice the later
              // value wins.
              case 8: {

                level_ = input.readInt32();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Rethrown unchecked because dynamicMethod declares no checked exceptions; the partly
          // read message is attached to the parse error.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field, so later calls skip the lock and racing
        // threads keep a single parser.
        if (PARSER == null) {
          synchronized (LevelConfig.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  private static final LevelConfig DEFAULT_INSTANCE;
  static {
    // Frozen at class load through dynamicMethod with MAKE_IMMUTABLE, before the builder or parser
    // first uses it.
    DEFAULT_INSTANCE = new LevelConfig();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<LevelConfig> PARSER;

  public static com.google.protobuf.Parser<LevelConfig> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
