/*
 * Protobuf-lite message holding an enum number in field 1 and at most one nested message from
 * fields 2 to 13, kept in value_ with its field number in valueCase_. writeTo and
 * getSerializedSize share the same conditions: field 1 is left out when type_ equals
 * PacketType.RET's number, and only the payload that valueCase_ names is emitted. The runtime
 * drives parsing, merging and builder creation through dynamicMethod, around the shared immutable
 * DEFAULT_INSTANCE. Typed getters return the payload when its case matches and the nested type's
 * default instance otherwise.
 */
package com.talvetra.protocol;

public final class Packet extends
  com.google.protobuf.GeneratedMessageLite<
    Packet, com.talvetra.protocol.PacketBuilder> implements
    PacketOrBuilder {
  /**
   * A fresh instance has type_ 0 and, from the field initializers, valueCase_ 0 with a null
   * value_, so no payload is set.
   */
  private Packet() {
    type_ = 0;
  }
  // Field number of the message held in value_, 0 when none is set
  private int valueCase_ = 0;
  /**
   * Holds one of twelve message types, Ret for case 2 through NotifyV2 for case 13; every cast of
   * value_ relies on valueCase_ naming the stored type.
   */
  private Object value_;

  /**
   * Raw enum number; writeTo emits this int rather than getType(), so a number with no PacketType
   * constant is written back unchanged.
   */
  private int type_;
  public com.talvetra.protocol.PacketType getType() {
    com.talvetra.protocol.PacketType result = com.talvetra.protocol.PacketType.forNumber(type_);
    // A null from forNumber becomes UNRECOGNIZED, so this getter never returns null even when
    // type_ holds a number outside the enum.
    return result == null ? com.talvetra.protocol.PacketType.UNRECOGNIZED : result;
  }

  /**
   * Returns value_ only while valueCase_ is 4; with any other payload or none it yields SauthRet's
   * shared default instance, never null.
   */
  public com.talvetra.protocol.SauthRet getSauthRet() {
    if (valueCase_ == 4) {
      return (com.talvetra.protocol.SauthRet) value_;
    }
    return com.talvetra.protocol.SauthRet.getDefaultInstance();
  }

  public com.talvetra.protocol.Disconn getDisconn() {
    if (valueCase_ == 9) {
      return (com.talvetra.protocol.Disconn) value_;
    }
    return com.talvetra.protocol.Disconn.getDefaultInstance();
  }

  /**
   * The getters for fields 10 to 13 follow the same rule, each checking its own field number
   * before the cast.
   */
  public com.talvetra.protocol.Msg getMsg() {
    if (valueCase_ == 10) {
       return (com.talvetra.protocol.Msg) value_;
    }
    return com.talvetra.protocol.Msg.getDefaultInstance();
  }

  public com.talvetra.protocol.Notify getNotify() {
    if (valueCase_ == 11) {
       return (com.talvetra.protocol.Notify) value_;
    }
    return com.talvetra.protocol.Notify.getDefaultInstance();
  }

  public com.talvetra.protocol.MsgV2 getMsgV2() {
    if (valueCase_ == 12) {
      return (com.talvetra.protocol.MsgV2) value_;
    }
    return com.talvetra.protocol.MsgV2.getDefaultInstance();
  }

  public com.talvetra.protocol.NotifyV2 getNotifyV2() {
    if (valueCase_ == 13) {
      return (com.talvetra.protocol.NotifyV2) value_;
    }
    return com.talvetra.protocol.NotifyV2.getDefaultInstance();
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Field 1 is skipped when type_ equals PacketType.RET's number; any other number, including
    // ones outside the enum, is written as stored.
    if (type_ != com.talvetra.protocol.PacketType.RET.getNumber()) {
      output.d(1, type_);
    }
    // valueCase_ holds a single number, so at most one payload block below writes anything.
    if (valueCase_ == 2) {
      output.a(2, (com.talvetra.protocol.Ret) value_);
    }
    if (valueCase_ == 3) {
      output.a(3, (com.talvetra.protocol.Sauth) value_);
    }
    if (valueCase_ == 4) {
      output.a(4, (com.talvetra.protocol.SauthRet) value_);
    }
    if (valueCase_ == 5) {
      output.a(5, (com.talvetra.protocol.MsgPsh) value_);
    }
    if (valueCase_ == 6) {
      output.a(6, (com.talvetra.protocol.MsgSyn) value_);
    }
    if (valueCase_ == 7) {
      output.a(7, (com.talvetra.protocol.MsgAck) value_);
    }
    if (valueCase_ == 8) {
      output.a(8, (com.talvetra.protocol.MsgFin) value_);
    }
    if (valueCase_ == 9) {
      output.a(9, (com.talvetra.protocol.Disconn) value_);
    }
    if (valueCase_ == 10) {
      output.a(10, (com.talvetra.protocol.Msg) value_);
    }
    if (valueCase_ == 11) {
      output.a(11, (com.talvetra.protocol.Notify) value_);
    }
    if (valueCase_ == 12) {
      output.a(12, (com.talvetra.protocol.MsgV2) value_);
    }
    if (valueCase_ == 13) {
      output.a(13, (com.talvetra.protocol.NotifyV2) value_);
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize is -1 until the first call; afterwards the cached total is returned,
    // so later changes to the fields are not reflected.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // Each condition mirrors the matching one in writeTo; if they drift apart, the reported size
    // no longer matches the bytes written.
    if (type_ != com.talvetra.protocol.PacketType.RET.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .f(1, type_);
    }
    if (valueCase_ == 2) {
      size += com.google.protobuf.CodedOutputStream
        .b(2, (com.talvetra.protocol.Ret) value_);
    }
    if (valueCase_ == 3) {
      size += com.google.protobuf.CodedOutputStream
        .b(3, (com.talvetra.protocol.Sauth) value_);
    }
    if (valueCase_ == 4) {
      size += com.google.protobuf.CodedOutputStream
        .b(4, (com.talvetra.protocol.SauthRet) value_);
    }
    if (valueCase_ == 5) {
      size += com.google.protobuf.CodedOutputStream
        .b(5, (com.talvetra.protocol.MsgPsh) value_);
    }
    if (valueCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream
        .b(6, (com.talvetra.protocol.MsgSyn) value_);
    }
    if (valueCase_ == 7) {
      size += com.google.protobuf.CodedOutputStream
        .b(7, (com.talvetra.protocol.MsgAck) value_);
    }
    if (valueCase_ == 8) {
      size += com.google.protobuf.CodedOutputStream
        .b(8, (com.talvetra.protocol.MsgFin) value_);
    }
    if (valueCase_ == 9) {
      size += com.google.protobuf.CodedOutputStream
        .b(9, (com.talvetra.protocol.Disconn) value_);
    }
    if (valueCase_ == 10) {
      size += com.google.protobuf.CodedOutputStream
        .b(10, (com.talvetra.protocol.Msg) value_);
    }
    if (valueCase_ == 11) {
      size += com.google.protobuf.CodedOutputStream
        .b(11, (com.talvetra.protocol.Notify) value_);
    }
    if (valueCase_ == 12) {
      size += com.google.protobuf.CodedOutputStream
        .b(12, (com.talvetra.protocol.MsgV2) value_);
    }
    if (valueCase_ == 13) {
      size += com.google.protobuf.CodedOutputStream
        .b(13, (com.talvetra.protocol.NotifyV2) value_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static Packet parseFromBytes(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Parses a whole byte array with DEFAULT_INSTANCE as the prototype; malformed input reaches
    // the caller as InvalidProtocolBufferException.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  /**
   * Created on the first GET_PARSER request and then shared; volatile so the double-checked read
   * in dynamicMethod sees a fully built parser.
   */
  private static volatile com.google.protobuf.Parser<com.talvetra.protocol.Packet> PARSER;

  static final Packet DEFAULT_INSTANCE;
  static {
    // Built once at class load and frozen with makeImmutable; it seeds PacketBuilder, the lazily
    // built parser and parseFromBytes.
    DEFAULT_INSTANCE = new Packet();
    DEFAULT_INSTANCE.makeImmutable();
  }


  @SuppressWarnings("unused")
  @Override
  protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                                       Object arg0, Object arg1) {
    // Single dispatch point the runtime calls per operation; arg0 and arg1 differ by case, such as
    // visitor and other message for VISIT.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Packet();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing extra to freeze: this class holds no lists or maps, only two ints and the
        // payload reference.
        return null;
      }
      case NEW_BUILDER: {
        return new PacketBuilder((byte) 0);
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        Packet other = (Packet) arg1;
        type_ = visitor.visitInt(
            type_ != 0, type_,
            other.type_ != 0, other.type_);
        visitOneof: {
          boolean eq;
          // Sets eq when this message holds the same alternative as other: this side at 10 and
          // other at 10 gives true, 10 against 13 false.
          switch (PayloadCase.forNumber(other.valueCase_)) {
            case RET:
              eq = valueCase_ == 2;
              break;
            case SAUTH:
              eq = valueCase_ == 3;
              break;
            case SAUTHRET:
              eq = valueCase_ == 4;
              break;
            case MSGPSH:
              eq = valueCase_ == 5;
              break;
            case MSGSYN:
              eq = valueCase_ == 6;
              break;
            case MSGACK:
              eq = valueCase_ == 7;
              break;
            case MSGFIN:
              eq = valueCase_ == 8;
              break;
            case DISCONN:
              eq = valueCase_ == 9;
              break;
            case MSG:
              eq = valueCase_ == 10;
              break;
            case NOTIFY:
              eq = valueCase_ == 11;
              break;
            case MSGV2:
              eq = valueCase_ == 12;
              break;
            case NOTIFYV2:
              eq = valueCase_ == 13;
              break;
            case DATA_NOT_SET:
              // Other has no payload: the visitor is told only whether this side has one, and
              // value_ is left untouched.
              visitor.visitOneofNotSet(valueCase_ != 0);
              break visitOneof;
            default:
              // Jumps past the assignment, which Java requires here because eq is unassigned on
              // this path.
              break visitOneof;
          }
          // eq, value_ and other.value_ go to the visitor together, and whatever it returns
          // becomes this side's payload.
          value_ = visitor.a(eq, value_, other.value_);
        }
        // Only a merge adopts the other case number, and only a nonzero one: merging a packet at
        // 13 into one at 10 leaves valueCase_ 13, while merging one with no payload keeps 10.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          int otherCase = other.valueCase_;
          if (otherCase != 0) {
            valueCase_ = otherCase;
          }
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        // Reads tags until input ends or a field cannot be skipped; a new payload alternative
        // replaces the old, a repeated one is merged into it.
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            // Each tag is field number times 8 plus wire type, so 8 is field 1 as a varint and 18
            // is field 2 length-delimited.
            switch (tag) {
              case 0:
                // Zero cannot be a real tag because field numbers start at 1, so it ends the loop.
                done = true;
                break;
              case 8: {
                // A repeated field 1 overwrites the earlier value; the number is stored without
                // checking it against PacketType.
                type_ = input.o();
                break;
              }
              case 18: {
                // When the payload already is a Ret, its builder is taken before value_ is
                // overwritten, because the old message survives only in that builder.
                com.talvetra.protocol.RetBuilder subBuilder = null;
                if (valueCase_ == 2) {
                  subBuilder = (com.talvetra.protocol.RetBuilder) ((com.talvetra.protocol.Ret) value_).toBuilder();
                }
                value_ = input.readMessage(com.talvetra.protocol.Ret.parser(), extensionRegistry);
                if (subBuilder != null) {
                  // The newly read Ret is merged on top of the earlier one and the combined result
                  // replaces it.
                  subBuilder.mergeFrom((com.talvetra.protocol.Ret) value_);
                  value_ = subBuilder.buildPartial();
                }
                // The case is set only after the read returns, so a read that throws leaves both
                // value_ and valueCase_ as they were.
                valueCase_ = 2;
                break;
              }
              case 26: {
                // Tags 26 through 106 repeat the same read-then-merge steps for fields 3 to 13,
                // each tag being 8 times its field number plus 2.
                com.talvetra.protocol.SauthBuilder subBuilder = null;
                if (valueCase_ == 3) {
                  subBuilder = (com.talvetra.protocol.SauthBuilder) ((com.talvetra.protocol.Sauth) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.Sauth.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.Sauth) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 3;
                break;
              }
              case 34: {
                com.talvetra.protocol.SauthRetBuilder subBuilder = null;
                if (valueCase_ == 4) {
                  subBuilder = (com.talvetra.protocol.SauthRetBuilder) ((com.talvetra.protocol.SauthRet) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.SauthRet.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.SauthRet) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 4;
                break;
              }
              case 42: {
                com.talvetra.protocol.MsgPshBuilder subBuilder = null;
                if (valueCase_ == 5) {
                  subBuilder = (com.talvetra.protocol.MsgPshBuilder) ((com.talvetra.protocol.MsgPsh) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.MsgPsh.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.MsgPsh) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 5;
                break;
              }
              case 50: {
                com.talvetra.protocol.MsgSynBuilder subBuilder = null;
                if (valueCase_ == 6) {
                  subBuilder = (com.talvetra.protocol.MsgSynBuilder) ((com.talvetra.protocol.MsgSyn) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.MsgSyn.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.MsgSyn) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 6;
                break;
              }
              case 58: {
                com.talvetra.protocol.MsgAckBuilder subBuilder = null;
                if (valueCase_ == 7) {
                  subBuilder = (com.talvetra.protocol.MsgAckBuilder) ((com.talvetra.protocol.MsgAck) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.MsgAck.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.MsgAck) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 7;
                break;
              }
              case 66: {
                com.talvetra.protocol.MsgFinBuilder subBuilder = null;
                if (valueCase_ == 8) {
                  subBuilder = (com.talvetra.protocol.MsgFinBuilder) ((com.talvetra.protocol.MsgFin) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.MsgFin.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.MsgFin) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 8;
                break;
              }
              case 74: {
                com.talvetra.protocol.DisconnBuilder subBuilder = null;
                if (valueCase_ == 9) {
                  subBuilder = (com.talvetra.protocol.DisconnBuilder) ((com.talvetra.protocol.Disconn) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.Disconn.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.Disconn) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 9;
                break;
              }
              case 82: {
                com.talvetra.protocol.MsgBuilder subBuilder = null;
                if (valueCase_ == 10) {
                  subBuilder = (com.talvetra.protocol.MsgBuilder) ((com.talvetra.protocol.Msg) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.Msg.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.Msg) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 10;
                break;
              }
              case 90: {
                com.talvetra.protocol.NotifyBuilder subBuilder = null;
                if (valueCase_ == 11) {
                  subBuilder = (com.talvetra.protocol.NotifyBuilder) ((com.talvetra.protocol.Notify) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.Notify.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.Notify) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 11;
                break;
              }
              case 98: {
                com.talvetra.protocol.MsgV2Builder subBuilder = null;
                if (valueCase_ == 12) {
                  subBuilder = (com.talvetra.protocol.MsgV2Builder) ((com.talvetra.protocol.MsgV2) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.MsgV2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.MsgV2) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 12;
                break;
              }
              case 106: {
                com.talvetra.protocol.NotifyV2Builder subBuilder = null;
                if (valueCase_ == 13) {
                  subBuilder = (com.talvetra.protocol.NotifyV2Builder) ((com.talvetra.protocol.NotifyV2) value_).toBuilder();
                }
                value_ =
                  input.readMessage(com.talvetra.protocol.NotifyV2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.talvetra.protocol.NotifyV2) value_);
                  value_ = subBuilder.buildPartial();
                }
                valueCase_ = 13;
                break;
              }
              default: {
                // Unknown tags go to skipField; the loop stops when it returns false, and skipped
                // data is not stored in this message.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors are wrapped in RuntimeException with this partly filled message
            // attached, since dynamicMethod declares no checked exceptions.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other I/O failures are first converted to InvalidProtocolBufferException with the
            // same message text, so callers unwrap one exception type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // MERGE_FROM_STREAM has no return of its own, so once its loop ends control falls into this
      // case and DEFAULT_INSTANCE is returned.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile field is read once into a local; only a null takes the class lock and
        // checks again, so at most one parser is installed.
        com.google.protobuf.Parser<Packet> parser = PARSER;
        if (parser == null) {
          synchronized (Packet.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Packet>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
    }
    // Any MethodToInvoke constant not handled above ends here.
    throw new UnsupportedOperationException();
  }


}
