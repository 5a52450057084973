/*
 * Protobuf-lite message holding a mobile-network flag (field 1), an int32 limit (field 2) and a
 * repeated string list (field 3). writeTo emits the two scalars only when non-default, then one
 * tagged UTF-8 string per list entry in order; getSerializedSize adds up the same pieces and
 * caches the total. Parsing appends each field-3 string to the list, copying it first when it is
 * frozen, and MAKE_IMMUTABLE freezes the list of the default instance.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

/**
 * Lite message with a mobile-network flag (field 1), a file count limit
 * (field 2) and a repeated list of process names (field 3).
 */
public final class NetworkPolicy extends
    com.google.protobuf.GeneratedMessageLite<NetworkPolicy, NetworkPolicy.Builder> implements
    NetworkPolicyOrBuilder {
  private NetworkPolicy() {
    // Starts from the library's shared empty list, which is not modifiable, so the first parsed
    // entry forces a mutable copy instead of writing into the shared list.
    processes_ = emptyProtobufList();
  }
  private int bitField0_;
  public static final int ALLOWMOBILENET_FIELD_NUMBER = 1;
  private boolean allowMobileNet_;

  public static final int FILECOUNTLIMIT_FIELD_NUMBER = 2;
  private int fileCountLimit_;

  public static final int PROCESSES_FIELD_NUMBER = 3;
  private com.google.protobuf.Internal.ProtobufList<String> processes_;

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    if (allowMobileNet_) {
      output.writeBool(1, allowMobileNet_);
    }
    if (fileCountLimit_ != 0) {
      output.writeInt32(2, fileCountLimit_);
    }
    // Entries go out in list order, each with its own tag, so empty strings are written too.
    for (int i = 0; i < processes_.size(); i++) {
      output.writeString(3, processes_.get(i));
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (allowMobileNet_) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(1, allowMobileNet_);
    }
    if (fileCountLimit_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(2, fileCountLimit_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < processes_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeStringSizeNoTag(processes_.get(i));
      }
      size += dataSize;
      // Field 3's tag, 26, fits in one varint byte, so each entry adds one tag byte; entries "ab"
      // and "xyz" give (1 + 2) + (1 + 3) = 7 data bytes plus 2 tag bytes, 9 in all.
      size += 1 * processes_.size();
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<NetworkPolicy, Builder>
      implements
      NetworkPolicyOrBuilder {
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
        return new NetworkPolicy();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Only the list needs freezing here, since the scalar fields hold no separate mutable
        // container.
        processes_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        NetworkPolicy other = (NetworkPolicy) arg2;
        allowMobileNet_ = visitor.visitBoolean(allowMobileNet_, allowMobileNet_,
            other.allowMobileNet_, other.allowMobileNet_);
        // Presence for the limit is fileCountLimit_ != 0, so when merging a zero limit in other
        // counts as unset and keeps this one.
        fileCountLimit_ = visitor.visitInt(fileCountLimit_ != 0, fileCountLimit_,
            other.fileCountLimit_ != 0, other.fileCountLimit_);
        // When merging, visitList appends other's entries after this message's own instead of
        // replacing them.
        processes_= visitor.visitList(processes_, other.processes_);
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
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
              case 8: {

                allowMobileNet_ = input.readBool();
                break;
              }
              // Tag 16 is field 2 as a varint (2 << 3 | 0), read the same way as field 1 at tag 8.
              case 16: {

                fileCountLimit_ = input.readInt32();
                break;
              }
              // Tag 26 is field 3, length-delimited (3 << 3 | 2); readStringRequireUtf8 throws a
              // parse error on invalid UTF-8 instead of replacing bad bytes.
              case 26: {
                String s = input.readStringRequireUtf8();
                // A frozen or shared list is swapped for a modifiable copy before the add, so the
                // default instance's list is never altered.
                if (!processes_.isModifiable()) {
                  processes_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(processes_);
                }
                processes_.add(s);
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Rethrown unchecked because dynamicMethod declares no checked exceptions, with the
          // partly read message attached.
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
        if (PARSER == null) {
          // Double-checked locking on the volatile field keeps a single parser when threads race.
          synchronized (NetworkPolicy.class) {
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

  private static final NetworkPolicy DEFAULT_INSTANCE;
  static {
    // Frozen at class load, which also freezes its empty list through MAKE_IMMUTABLE.
    DEFAULT_INSTANCE = new NetworkPolicy();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<NetworkPolicy> PARSER;

  public static com.google.protobuf.Parser<NetworkPolicy> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
