/*
 * Carries an id, a time, fr and to strings and a repeated list of message ids as a protobuf-lite
 * message. Builders from newBuilder() set these fields with copy-on-write. parser() decodes bytes
 * through the MERGE_FROM_STREAM branch of dynamicMethod, and getSerializedSize with writeTo
 * encodes them again, skipping empty or zero singular fields. msgIds_ starts as a shared immutable
 * empty list and is swapped for a mutable copy before any append, whether in parsing, merging or
 * addAllMsgIds. MAKE_IMMUTABLE freezes the list again, so the list of a built or default message
 * rejects additions.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class MessageReceipt
  extends GeneratedMessageLite<MessageReceipt, MessageReceipt.Builder>
  implements MessageReceiptOrBuilder
{
  /**
   * These are the wire field numbers; fr is field 3, so it is parsed from tag 26 (3*8+2).
   */
  public static final int FR_FIELD_NUMBER = 3;
  public static final int ID_FIELD_NUMBER = 1;
  public static final int MSGIDS_FIELD_NUMBER = 5;
  /**
   * Set lazily under double-checked locking in GET_PARSER. The volatile keyword publishes it
   * safely to other threads.
   */
  private static volatile Parser<MessageReceipt> PARSER;
  public static final int TIME_FIELD_NUMBER = 2;
  public static final int TO_FIELD_NUMBER = 4;
  /**
   * Shared empty template for builders and the parser. The static block freezes it, including its
   * empty id list.
   */
  private static final MessageReceipt DEFAULT_INSTANCE = new MessageReceipt();
  private int bitField0_;
  public long time_;
  public String id_ = "";
  public String fr_ = "";
  public String to_ = "";
  /**
   * The isModifiable checks below decide when this list must be copied before anything is
   * appended.
   */
  public Internal.ProtobufList<String> msgIds_ = emptyProtobufList();
  
  static
  {
    DEFAULT_INSTANCE.makeImmutable();
  }
  
  private MessageReceipt() {}
  
  public static Builder newBuilder()
  {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static MessageReceipt getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static Parser<MessageReceipt> parser()
  {
    return DEFAULT_INSTANCE.getParserForType();
  }
  
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke operation, Object arg1, Object arg2)
  {
    boolean done = false;
    switch (operation)
    {
    default: 
      throw new UnsupportedOperationException();
    case NEW_MUTABLE_INSTANCE: 
      return new MessageReceipt();
    case GET_DEFAULT_INSTANCE: 
      return DEFAULT_INSTANCE;
    case IS_INITIALIZED: 
      return DEFAULT_INSTANCE;
    case VISIT: 
      // Singular fields take other's value only where it is non-default. Under a merge, visitList
      // appends other's ids after this message's own; for example, [a] merged with [b, c] gives
      // [a, b, c].
      GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg1;
      MessageReceipt other = (MessageReceipt)arg2;
      id_ = visitor.visitString(!id_.isEmpty(), id_, !other.id_.isEmpty(), other.id_);
      
      time_ = visitor.visitLong(time_ != 0L, time_, other.time_ != 0L, other.time_);
      
      fr_ = visitor.visitString(!fr_.isEmpty(), fr_, !other.fr_.isEmpty(), other.fr_);
      
      to_ = visitor.visitString(!to_.isEmpty(), to_, !other.to_.isEmpty(), other.to_);
      
      msgIds_ = visitor.visitList(msgIds_, other.msgIds_);
      // Only a merge combines the bit fields; other visitors leave them as they are.
      if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        bitField0_ |= other.bitField0_;
      }
      return this;
    case MERGE_FROM_STREAM: 
      CodedInputStream input = (CodedInputStream)arg1;
      // Loops until readTag returns 0 at end of input or skipField reports an end-group tag.
      // Unknown fields are skipped, and a repeated singular field keeps its last value.
      while (!done) {
        try
        {
          int tag = input.readTag();
          if (tag != 0) {
            if (tag == 10)
            {
              id_ = input.readStringRequireUtf8();
            }
            else if (tag == 16)
            {
              // Tag 16 is field 2 with wire type 0 (varint).
              time_ = input.readInt64();
            }
            else if (tag == 26)
            {
              fr_ = input.readStringRequireUtf8();
            }
            else if (tag == 34)
            {
              to_ = input.readStringRequireUtf8();
            }
            else if (tag == 42)
            {
              // Each tag-42 record adds one id, so ids keep their wire order and duplicates are
              // kept. The first record replaces the immutable list with a mutable copy.
              String s = input.readStringRequireUtf8();
              if (!msgIds_.isModifiable()) {
                msgIds_ = mutableCopy(msgIds_);
              }
              msgIds_.add(s);
            }
            else if (!input.skipField(tag)) {
              done = true;
            }
          }
          else {
            done = true;
          }
        }
        catch (InvalidProtocolBufferException e)
        {
          // Checked exceptions can't leave dynamicMethod, so they are wrapped in an unchecked
          // exception that carries the partly parsed message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        }
        catch (IOException e)
        {
          throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // Parsing fills this instance in place, and the returned default carries none of the data
      // that was read.
      return DEFAULT_INSTANCE;
    case MAKE_IMMUTABLE: 
      // Freezes the id list so later appends throw. The singular fields are plain values and need
      // no freezing.
      msgIds_.makeImmutable();
      return null;
    case NEW_BUILDER: 
      return new Builder();
    case GET_PARSER: 
      if (PARSER == null) {
        synchronized (MessageReceipt.class)
        {
          if (PARSER == null) {
            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<MessageReceipt>(DEFAULT_INSTANCE);
          }
        }
      }
      return PARSER;
    }
  }
  
  public final int getSerializedSize()
  {
    // The value is -1 until computed, and the cached size is reused afterwards. Fields must not
    // change after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (!id_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, id_);
    }
    if (time_ != 0L) {
      size += CodedOutputStream.computeInt64Size(2, time_);
    }
    if (!fr_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, fr_);
    }
    if (!to_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, to_);
    }
    // Ids are not packed, so each costs its own tag plus its length-prefixed bytes. Tag 42 (field
    // 5, wire type 2) fits in one byte, hence size() * 1. For example, ids "ab" and "xyz" add
    // (1+2)+(1+3)=7 data bytes plus 2 tag bytes, 9 in all.
    int dataSize = 0;
    for (int i = 0; i < msgIds_.size(); i++) {
      dataSize += CodedOutputStream.computeStringSizeNoTag(msgIds_.get(i));
    }
    size += dataSize;
    size += msgIds_.size() * 1;
    memoizedSerializedSize = size;
    return size;
  }
  
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    // Same field order and default checks as getSerializedSize, so the output length matches the
    // cached size.
    if (!id_.isEmpty()) {
      output.writeString(1, id_);
    }
    if (time_ != 0L) {
      output.writeInt64(2, time_);
    }
    if (!fr_.isEmpty()) {
      output.writeString(3, fr_);
    }
    if (!to_.isEmpty()) {
      output.writeString(4, to_);
    }
    // Each id is written as its own field-5 record in list order, and an empty id still takes 2
    // bytes, as the size loop counts.
    for (int i = 0; i < msgIds_.size(); i++) {
      output.writeString(5, msgIds_.get(i));
    }
  }
  
  /**
   * Every setter calls copyOnWrite before writing, so a message already returned by build stays
   * unchanged. Setters return this for chaining.
   */
  public static final class Builder
    extends GeneratedMessageLite.Builder<MessageReceipt, Builder>
    implements MessageReceiptOrBuilder
  {
    private Builder()
    {
      super(DEFAULT_INSTANCE);
    }
    
    public final Builder setTime(long value)
    {
      copyOnWrite();
      instance.time_ = value;
      return this;
    }
    
    public final Builder addAllMsgIds(Iterable<String> values)
    {
      copyOnWrite();
      if (!instance.msgIds_.isModifiable()) {
        // Copies the list if it is still immutable, then appends values in iteration order after
        // any ids already present.
        instance.msgIds_ = GeneratedMessageLite.mutableCopy(instance.msgIds_);
      }
      AbstractMessageLite.addAll(values, instance.msgIds_);
      return this;
    }
    
    public final Builder setId(String value)
    {
      copyOnWrite();
      // Null is rejected after the copy, and the field keeps its old value.
      if (value == null) {
        throw new NullPointerException();
      }
      instance.id_ = value;
      return this;
    }
    
    public final Builder setFr(String value)
    {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.fr_ = value;
      return this;
    }
    
    public final Builder setTo(String value)
    {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.to_ = value;
      return this;
    }
  }
}
