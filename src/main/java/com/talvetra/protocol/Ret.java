/*
 * Protobuf-lite message with a string in field 1, an enum number in field 2 and a 64-bit value in
 * field 3, each left out of the output while it holds its default. Packet reads it as its field-2
 * payload through parser(), and the runtime reaches construction, merging, stream parsing and the
 * shared parser through dynamicMethod.
 */
package com.talvetra.protocol;

public final class Ret extends
    com.google.protobuf.GeneratedMessageLite<Ret, RetBuilder> implements
    PacketOrBuilder {
  private Ret() {
    text_ = "";
    status_ = 0;
    timestamp_ = 0L;
  }
  private String text_;
  // Enum number; PacketType.RET is treated as its default
  private int status_;
  private long timestamp_;

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // An empty string is the default, so it is not written.
    if (!text_.isEmpty()) {
      output.writeString(1, text_);
    }
    // status_ is written unless it equals PacketType.RET's number, the same test Packet applies to
    // type_.
    if (status_ != com.talvetra.protocol.PacketType.RET.getNumber()) {
      output.d(2, status_);
    }
    if (timestamp_ != 0L) {
      output.a(3, timestamp_);
    }
  }

  @Override
  public final int getSerializedSize() {
    // Cached after the first call using the same three conditions as writeTo; both must change
    // together when a field is added.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!text_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, text_);
    }
    if (status_ != com.talvetra.protocol.PacketType.RET.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .f(2, status_);
    }
    if (timestamp_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .d(3, timestamp_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  private static volatile com.google.protobuf.Parser<com.talvetra.protocol.Ret> PARSER;

  /**
   * Packet passes this parser to readMessage whenever a stream carries its field 2.
   */
  public static com.google.protobuf.Parser<com.talvetra.protocol.Ret> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  static final Ret DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Ret();
    DEFAULT_INSTANCE.makeImmutable();
  }


  @SuppressWarnings("unused")
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                                       Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Ret();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new RetBuilder((byte) 0);
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        Ret other = (Ret) arg1;
        // Each scalar counts as present on a side when it is non-empty or nonzero, and the
        // visitor's result replaces this message's value.
        text_ = visitor.visitString(
            !text_.isEmpty(), text_,
            !other.text_.isEmpty(), other.text_);
        status_ = visitor.visitInt(
            status_ != 0, status_,
            other.status_ != 0, other.status_);
        timestamp_ = visitor.visitLong(
            timestamp_ != 0L, timestamp_,
            other.timestamp_ != 0L, other.timestamp_);
        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor infoRef = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            // Tags are field number times 8 plus wire type: 10 is field 1 length-delimited, 16 and
            // 24 are fields 2 and 3 as varints; a repeated field overwrites.
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                String s = input.l();
                text_ = s;
                break;
              }
              case 16: {
                // Stored raw without a lookup, so numbers outside the enum are kept and written
                // back as read.
                int rawValue = input.o();

                status_ = rawValue;
                break;
              }
              case 24: {

                timestamp_ = input.f();
                break;
              }
              default: {
                // Unknown tags are skipped; a false result ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Same wrapping as in Packet, with this partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Reached by fall-through once MERGE_FROM_STREAM's loop ends, so parsing returns
      // DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Same double-checked lazy creation as Packet's parser, locking on Ret.class.
        com.google.protobuf.Parser<Ret> parser = PARSER;
        if (parser == null) {
          synchronized (Ret.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Ret>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }


}
