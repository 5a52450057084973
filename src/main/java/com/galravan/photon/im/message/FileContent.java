/*
 * Holds a file's name, byte size, hash algorithm number, hash text and URL as a protobuf-lite
 * message, and encodes and decodes them in the standard wire format. Messages come from
 * newBuilder(), whose setters copy on write before changing the wrapped message, or from parser(),
 * which runs the MERGE_FROM_STREAM branch of dynamicMethod. The runtime sends its generic
 * operations (creating, merging, freezing, getting the parser) through the switch in
 * dynamicMethod. getSerializedSize and writeTo skip any field that holds its default, so the
 * shared DEFAULT_INSTANCE encodes to zero bytes.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class FileContent
  extends GeneratedMessageLite<FileContent, FileContent.Builder>
  implements FileContentOrBuilder
{
  /**
   * These are the wire field numbers. Each tag parsed below is the field number times 8 plus the
   * wire type, so name's 1 becomes tag 10.
   */
  public static final int HASHALG_FIELD_NUMBER = 3;
  public static final int HASH_FIELD_NUMBER = 4;
  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * Built lazily in the GET_PARSER branch. It is volatile so the double-checked lock hands other
   * threads a fully built parser.
   */
  private static volatile Parser<FileContent> PARSER;
  public static final int SIZE_FIELD_NUMBER = 2;
  public static final int URL_FIELD_NUMBER = 5;
  /**
   * The shared empty message is returned by getDefaultInstance and is the template for builders
   * and the parser. The static block freezes it.
   */
  private static final FileContent DEFAULT_INSTANCE = new FileContent();
  /**
   * Holds the enum's number rather than a HashAlgorithm, so any number read from the wire is kept
   * as it is.
   */
  public int hashAlg_;
  /**
   * Defaults of 0 and the empty string mean absent. The encoder leaves them out, and the decoder
   * keeps them when a field is missing.
   */
  public long size_;
  public String name_ = "";
  public String hash_ = "";
  public String url_ = "";
  
  static
  {
    DEFAULT_INSTANCE.makeImmutable();
  }
  
  private FileContent() {}
  
  public static Builder newBuilder()
  {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static FileContent getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static Parser<FileContent> parser()
  {
    return DEFAULT_INSTANCE.getParserForType();
  }
  
  /**
   * arg1 and arg2 mean different things in each branch, and any operation not listed throws.
   */
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke operation, Object arg1, Object arg2)
  {
    boolean done = false;
    switch (operation)
    {
    default: 
      throw new UnsupportedOperationException();
    case NEW_MUTABLE_INSTANCE: 
      return new FileContent();
    case GET_DEFAULT_INSTANCE: 
      return DEFAULT_INSTANCE;
    // A non-null return reports the message as initialized, because nothing here is required.
    case IS_INITIALIZED: 
      return DEFAULT_INSTANCE;
    case VISIT: 
      // Each visit call gets a has-value flag for both sides, based on whether the value is
      // non-default. A merge therefore copies only other's non-default fields; for example, size_
      // 10 merged with other.size_ 0 stays 10.
      GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg1;
      FileContent other = (FileContent)arg2;
      name_ = visitor.visitString(!name_.isEmpty(), name_, !other.name_.isEmpty(), other.name_);
      
      size_ = visitor.visitLong(size_ != 0L, size_, other.size_ != 0L, other.size_);
      
      hashAlg_ = visitor.visitInt(hashAlg_ != 0, hashAlg_, other.hashAlg_ != 0, other.hashAlg_);
      
      hash_ = visitor.visitString(!hash_.isEmpty(), hash_, !other.hash_.isEmpty(), other.hash_);
      
      url_ = visitor.visitString(!url_.isEmpty(), url_, !other.url_.isEmpty(), other.url_);
      
      if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {}
      return this;
    case MERGE_FROM_STREAM: 
      CodedInputStream input = (CodedInputStream)arg1;
      // Reads until readTag returns 0 at end of input or skipField reports an end-group tag. A
      // field seen twice keeps its last value, and unknown tags are skipped.
      while (!done) {
        try
        {
          int tag = input.readTag();
          if (tag != 0) {
            // Tag 10 is field 1 with wire type 2 (length-delimited). readStringRequireUtf8 rejects
            // invalid UTF-8.
            if (tag == 10)
            {
              name_ = input.readStringRequireUtf8();
            }
            else if (tag == 16)
            {
              // Tags 16 and 24 are fields 2 and 3 with wire type 0 (varint).
              size_ = input.readInt64();
            }
            else if (tag == 24)
            {
              hashAlg_ = input.readEnum();
            }
            else if (tag == 34)
            {
              // Tags 34 and 42 are the length-delimited fields 4 and 5.
              hash_ = input.readStringRequireUtf8();
            }
            else if (tag == 42)
            {
              url_ = input.readStringRequireUtf8();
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
          // exception with the partly filled message attached.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        }
        catch (IOException e)
        {
          throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // Parsing fills this instance in place. The DEFAULT_INSTANCE returned here carries none of
      // the data that was read.
      return DEFAULT_INSTANCE;
    case MAKE_IMMUTABLE: 
      return null;
    case NEW_BUILDER: 
      return new Builder();
    case GET_PARSER: 
      // The lock is taken only while PARSER is unset. The inner check stops two threads from each
      // creating one.
      if (PARSER == null) {
        synchronized (FileContent.class)
        {
          if (PARSER == null) {
            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<FileContent>(DEFAULT_INSTANCE);
          }
        }
      }
      return PARSER;
    }
  }
  
  public final int getSerializedSize()
  {
    // The value is -1 until the size is first computed, and after that the cached size is
    // returned. Fields must not change once it is cached, or it goes stale.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    // For example, name "a.txt" with size 300 gives 1 tag + 1 length + 5 bytes for the name, plus
    // 1 tag + 2 varint bytes for the size, 10 bytes in all.
    size = 0;
    if (!name_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, name_);
    }
    if (size_ != 0L) {
      size += CodedOutputStream.computeInt64Size(2, size_);
    }
    // A default algorithm is detected by comparing against NONE's number.
    if (hashAlg_ != HashAlgorithm.NONE.getNumber()) {
      size += CodedOutputStream.computeEnumSize(3, hashAlg_);
    }
    if (!hash_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, hash_);
    }
    if (!url_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(5, url_);
    }
    memoizedSerializedSize = size;
    return size;
  }
  
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    // Writes fields in ascending number, using the same default checks as getSerializedSize, so
    // the bytes written match the cached size.
    if (!name_.isEmpty()) {
      output.writeString(1, name_);
    }
    if (size_ != 0L) {
      output.writeInt64(2, size_);
    }
    if (hashAlg_ != HashAlgorithm.NONE.getNumber()) {
      output.writeEnum(3, hashAlg_);
    }
    if (!hash_.isEmpty()) {
      output.writeString(4, hash_);
    }
    if (!url_.isEmpty()) {
      output.writeString(5, url_);
    }
  }
  
  /**
   * Every setter calls copyOnWrite first, so a message already produced by build is copied rather
   * than changed. Setters return this for chaining.
   */
  public static final class Builder
    extends GeneratedMessageLite.Builder<FileContent, Builder>
    implements FileContentOrBuilder
  {
    private Builder()
    {
      super(DEFAULT_INSTANCE);
    }
    
    public final Builder setSize(long value)
    {
      copyOnWrite();
      instance.size_ = value;
      return this;
    }
    
    public final Builder setHashAlg(HashAlgorithm value)
    {
      copyOnWrite();
      // Null is rejected after the copy, and the field stays as it was.
      if (value == null) {
        throw new NullPointerException();
      }
      // Stores the enum's number, the same form that readEnum puts into the field.
      instance.hashAlg_ = value.getNumber();
      return this;
    }
    
    public final Builder setName(String value)
    {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.name_ = value;
      return this;
    }
    
    public final Builder setHash(String value)
    {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.hash_ = value;
      return this;
    }
    
    public final Builder setUrl(String value)
    {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.url_ = value;
      return this;
    }
  }
}
