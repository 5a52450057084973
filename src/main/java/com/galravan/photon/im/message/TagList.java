/*
 * Protobuf-lite message holding only a repeated string list in field 1. Each entry is written with
 * its own one-byte tag, and parsing appends entries in the order read, copying the list first when
 * it is frozen. A frozen default instance seeds the builder and the lazily made parser, and the
 * lite base class reaches the other operations through dynamicMethod.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

/**
 * Lite message carrying a repeated list of tag strings (field 1).
 */
public final class TagList extends
    com.google.protobuf.GeneratedMessageLite<TagList, TagList.Builder> implements
    TagListOrBuilder {
  private TagList() {
    // Begins with the shared, unmodifiable empty list; parsing copies it before the first add.
    tags_ = emptyProtobufList();
  }
  public static final int TAGS_FIELD_NUMBER = 1;
  private com.google.protobuf.Internal.ProtobufList<String> tags_;

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
      throws IOException {
    // Written in list order, one tagged string per entry, so empty strings and duplicates are
    // kept.
    for (int i = 0; i < tags_.size(); i++) {
      output.writeString(1, tags_.get(i));
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < tags_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeStringSizeNoTag(tags_.get(i));
      }
      size += dataSize;
      // Tag 10 needs one byte, so each entry adds one: tags "a" and "" give (1 + 1) + (1 + 0) = 3
      // data bytes plus 2 tag bytes, 5 in total.
      size += 1 * tags_.size();
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<TagList, Builder>
      implements
      TagListOrBuilder {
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
        return new TagList();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezing the list is all this message needs before its instances can be shared.
        tags_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        TagList other = (TagList) arg2;
        // When merging, other's tags are appended after this message's own.
        tags_= visitor.visitList(tags_, other.tags_);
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
              // Tag 10 is field 1, length-delimited (1 << 3 | 2); invalid UTF-8 makes
              // readStringRequireUtf8 throw a parse error.
              case 10: {
                String s = input.readStringRequireUtf8();
                // A frozen or shared list is replaced with a modifiable copy first, so the default
                // instance's list never changes.
                if (!tags_.isModifiable()) {
                  tags_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(tags_);
                }
                tags_.add(s);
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
        // Double-checked locking on the volatile field, so racing threads keep a single parser.
        if (PARSER == null) {
          synchronized (TagList.class) {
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

  private static final TagList DEFAULT_INSTANCE;
  static {
    // Frozen at class load through MAKE_IMMUTABLE, which also freezes its empty list.
    DEFAULT_INSTANCE = new TagList();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<TagList> PARSER;

  public static com.google.protobuf.Parser<TagList> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
