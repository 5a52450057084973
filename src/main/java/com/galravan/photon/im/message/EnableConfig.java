/*
 * Protobuf-lite message with one boolean in field 1. writeTo and getSerializedSize emit the field
 * only when it is true, so false costs no bytes and true costs two. Parsing fills the field from
 * tag 8 and skips other fields; a frozen default instance seeds the builder and the lazily made
 * parser, and the lite base class reaches the other operations through dynamicMethod.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

/**
 * Lite message carrying a single enable flag (field 1).
 */
public final class EnableConfig extends
    com.google.protobuf.GeneratedMessageLite<EnableConfig, EnableConfig.Builder> implements
    EnableConfigOrBuilder {
  private EnableConfig() {
  }
  public static final int ENABLE_FIELD_NUMBER = 1;
  private boolean enable_;

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // False is the default and is left off the wire, so a parser that finds no field 1 ends up
    // with the same value.
    if (enable_) {
      output.writeBool(1, enable_);
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (enable_) {
      // computeBoolSize(1, true) is 2: one byte for the field-1 tag and one byte for the encoded
      // true.
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(1, enable_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<EnableConfig, Builder>
      implements
      EnableConfigOrBuilder {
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
        return new EnableConfig();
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
        EnableConfig other = (EnableConfig) arg2;
        // The visitor gets each side's presence flag and value, and for this scalar presence is
        // the value itself, so when merging only a true in other counts as set and a false in
        // other leaves this field unchanged.
        enable_ = visitor.visitBoolean(enable_, enable_,
            other.enable_, other.enable_);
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
              // Tag 8 is field 1 with wire type 0 (1 << 3 | 0), a varint; if the field appears
              // more than once, the last value read wins.
              case 8: {

                enable_ = input.readBool();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Wrapped unchecked because dynamicMethod throws no checked exceptions; this partly read
          // message travels with the parse error.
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
        // Double-checked locking on the volatile field, so only one parser is kept even when
        // threads race to make it.
        if (PARSER == null) {
          synchronized (EnableConfig.class) {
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

  private static final EnableConfig DEFAULT_INSTANCE;
  static {
    // Frozen at class load through dynamicMethod with MAKE_IMMUTABLE, before any builder or parser
    // starts from it.
    DEFAULT_INSTANCE = new EnableConfig();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<EnableConfig> PARSER;

  public static com.google.protobuf.Parser<EnableConfig> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
