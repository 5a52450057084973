/*
 * Protobuf-lite message with no fields, so it always serializes to zero bytes and parsing just
 * skips whatever fields the input holds. A frozen default instance, made once at class load, seeds
 * the builder and the lazily made parser, and the lite base class reaches the remaining operations
 * through dynamicMethod, keyed by MethodToInvoke.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

/**
 * Lite message without any fields.
 */
public final class EmptyConfig extends
    com.google.protobuf.GeneratedMessageLite<EmptyConfig, EmptyConfig.Builder> implements
    EmptyConfigOrBuilder {
  private EmptyConfig() {
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) {
  }

  @Override
  public final int getSerializedSize() {
    // The lite base class starts memoizedSerializedSize at -1, so -1 means not yet computed and
    // any other value is returned as is.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<EmptyConfig, Builder>
      implements
      EmptyConfigOrBuilder {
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
        return new EmptyConfig();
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
            // readTag returns 0 at end of input, ending the loop; every other tag falls to the
            // default branch and is skipped, since this message declares no fields.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // skipField returns false on an end-group tag, which also stops parsing.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Both catches rethrow unchecked, because dynamicMethod declares no checked exceptions,
          // and attach this partly read message to the parse error.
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
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it stops racing threads from each building a parser.
        if (PARSER == null) {
          synchronized (EmptyConfig.class) {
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

  private static final EmptyConfig DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new EmptyConfig();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<EmptyConfig> PARSER;

  public static com.google.protobuf.Parser<EmptyConfig> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
