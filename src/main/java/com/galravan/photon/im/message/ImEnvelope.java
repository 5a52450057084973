/*
 * Models one protocol-buffers-lite envelope that carries at most one payload message, chosen from
 * twenty-eight alternatives, plus a string in field 101 and a 64-bit number in field 102. The
 * payload sits in one untyped slot, and a case number equal to the payload's field number fixes
 * its type, so the getters, the size calculation, the writer and the stream reader all test that
 * number before they cast. Parsing runs through dynamicMethod's stream branch. Serialization runs
 * through getSerializedSize and then writeTo. Changes go through the Builder, which copies the
 * message before it writes. DataCase turns the stored case number back into a named constant.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * The constructor is private, so creation stays inside this class: the static DEFAULT_INSTANCE and
 * dynamicMethod's NEW_MUTABLE_INSTANCE branch are the only places that call it.
 */
public final class ImEnvelope extends GeneratedMessageLite<ImEnvelope, ImEnvelope.Builder> implements SyncOrBuilder {
   /**
    * Empty, frozen instance with no payload, an empty lt_ and an lv_ of zero. Builders start from
    * it, parseFrom hands it to the base class as the prototype, and GET_DEFAULT_INSTANCE returns
    * it.
    */
   private static final ImEnvelope DEFAULT_INSTANCE = new ImEnvelope();
   /**
    * Field numbers as they appear on the wire. Each payload constant also equals the dataCase_
    * value that marks that payload as set; for example, MSG_FIELD_NUMBER 10 matches the dataCase_
    * == 10 tests. Payload numbers run from 1 to 20 and from 50 to 57, and 21 to 49 are not used.
    */
   public static final int ACK_FIELD_NUMBER = 7;
   public static final int AUTHRET_FIELD_NUMBER = 2;
   public static final int AUTH_FIELD_NUMBER = 1;
   public static final int BADGE_FIELD_NUMBER = 15;
   public static final int CUSTOMMSG_FIELD_NUMBER = 9;
   public static final int DEBUGLOGCLEAR_FIELD_NUMBER = 51;
   public static final int DEBUGLOGLEVEL_FIELD_NUMBER = 55;
   public static final int DEBUGLOGPRINT_FIELD_NUMBER = 54;
   public static final int DEBUGLOGTAGADD_FIELD_NUMBER = 52;
   public static final int DEBUGLOGTAGCLEAR_FIELD_NUMBER = 53;
   public static final int DEBUGLOGUPLOAD_FIELD_NUMBER = 50;
   public static final int DELGMSG_FIELD_NUMBER = 17;
   public static final int DELMSG_FIELD_NUMBER = 16;
   public static final int DISCONNECT_FIELD_NUMBER = 4;
   public static final int FIN_FIELD_NUMBER = 8;
   public static final int GMSG_FIELD_NUMBER = 11;
   public static final int IMSTATLOGCONFIG_FIELD_NUMBER = 57;
   public static final int IMTRACECONFIG_FIELD_NUMBER = 56;
   public static final int JOINROOM_FIELD_NUMBER = 19;
   /**
    * lt_ and lv_ sit at 101 and 102, outside the payload numbers, so they are stored next to the
    * payload rather than replacing it.
    */
   public static final int LT_FIELD_NUMBER = 101;
   public static final int LV_FIELD_NUMBER = 102;
   public static final int MSGREAD_FIELD_NUMBER = 14;
   public static final int MSG_FIELD_NUMBER = 10;
   /**
    * Created lazily by the GET_PARSER branch. It is volatile so that a thread passing the unlocked
    * null check sees a fully built parser.
    */
   private static volatile Parser<ImEnvelope> PARSER = null;
   public static final int PSH_FIELD_NUMBER = 5;
   public static final int QUITROOM_FIELD_NUMBER = 20;
   public static final int RECALLGMSG_FIELD_NUMBER = 13;
   public static final int RECALLMSG_FIELD_NUMBER = 12;
   public static final int RET_FIELD_NUMBER = 3;
   public static final int ROOMMSG_FIELD_NUMBER = 18;
   public static final int SYNC_FIELD_NUMBER = 6;
   /**
    * Holds the one payload object, or null until a payload is set. Its runtime type must match
    * dataCase_, because every reader casts it to the type of that case, and a mismatch would raise
    * ClassCastException.
    */
   public Object data_;
   /**
    * Field number of the payload held in data_, or 0 when none is set. Only the numbers listed in
    * DataCase are expected, since DataCase.forNumber returns null for others such as 21.
    */
   public int dataCase_;
   /**
    * Zero counts as absent, both when the field is written and when messages are merged.
    */
   public long lv_;
   /**
    * Written only when non-empty, so to a reader an empty string and an absent field look the
    * same.
    */
   public String lt_;

   static {
      // Marks the shared default read-only before any builder or parser starts from it. Builders
      // copy it before writing instead of changing it.
      DEFAULT_INSTANCE.makeImmutable();
   }

   /**
    * lv_ stays 0 and data_ stays null. lt_ starts as an empty string instead of null because
    * isEmpty is called on it when sizing, writing and merging.
    */
   private ImEnvelope() {
      this.dataCase_ = 0;
      this.lt_ = "";
   }

   /**
    * Parses a complete byte array with the default instance as the prototype; malformed bytes
    * surface as InvalidProtocolBufferException.
    */
   public static ImEnvelope parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   /**
    * Returns a Builder over an empty envelope; no field is set until a setter runs.
    */
   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Returns the payload only when case 9 is set. For any other case, including 0, it returns
    * ChatMessage6's default instance instead of null, so an envelope holding case 10 yields that
    * default here. A caller can only tell a missing payload from an empty one by checking the
    * case.
    */
   public final ChatMessage6 getCustomMsg() {
      return this.dataCase_ == 9 ? (ChatMessage6)this.data_ : ChatMessage6.getDefaultInstance();
   }

   public final ChatMessage2 getMsg() {
      return this.dataCase_ == 10 ? (ChatMessage2)this.data_ : ChatMessage2.getDefaultInstance();
   }

   public final ChatMessage getGMsg() {
      return this.dataCase_ == 11 ? (ChatMessage)this.data_ : ChatMessage.getDefaultInstance();
   }

   public final ChatMessage4 getRecallMsg() {
      return this.dataCase_ == 12 ? (ChatMessage4)this.data_ : ChatMessage4.getDefaultInstance();
   }

   /**
    * Single entry point the protobuf-lite base class calls for each generic operation. The method
    * argument selects the branch, and arg0 and arg1 carry that operation's inputs: a visitor and
    * the other message, or a stream and an extension registry. Operations without a branch end in
    * UnsupportedOperationException.
    */
   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      // A fresh, mutable, empty instance; builders and parsing fill a copy like this instead of
      // the frozen default.
      case NEW_MUTABLE_INSTANCE:
         return new ImEnvelope();
      // The base class reads any non-null result as initialized, so returning the default marks
      // every envelope as initialized without looking at the payload.
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      // No extra freezing is done here. The fields are a string, a long, a case int and one object
      // reference, with no repeated or map fields to lock.
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new Builder();
      // Walks this message against other with the given visitor and writes the visitor's results
      // back into this instance. With the merge visitor, values that are set in other win, and
      // unset ones leave this instance's values in place.
      case VISIT:
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         ImEnvelope other = (ImEnvelope)arg1;
         // A string counts as present when it is non-empty. If other.lt_ is "", the merge keeps
         // this.lt_; if it is "x", the result is "x".
         this.lt_ = visitor.visitString(!this.lt_.isEmpty(), this.lt_, !other.lt_.isEmpty(), other.lt_);
         // The long follows the same rule, with 0 meaning absent: merging an other.lv_ of 0 into a
         // this.lv_ of 7 keeps 7, while an other.lv_ of 9 gives 9.
         this.lv_ = visitor.visitLong(this.lv_ != 0L, this.lv_, other.lv_ != 0L, other.lv_);
         // The branch is picked by other's case, not this one's. The first argument of each
         // visitOneofMessage call tells the visitor whether this instance holds the same case. For
         // a merge, that flag decides between combining the two payloads and taking other's
         // payload instead of this one's.
         switch(DataCase.forNumber(other.dataCase_)) {
         case AUTH:
            // If this and other both hold case 1, the two LoginRequest payloads are combined. If
            // this held case 10 instead, the flag is false and other's case-1 payload replaces it.
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 1, this.data_, other.data_);
            break;
         case AUTHRET:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 2, this.data_, other.data_);
            break;
         case RET:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 3, this.data_, other.data_);
            break;
         case DISCONNECT:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 4, this.data_, other.data_);
            break;
         case PSH:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 5, this.data_, other.data_);
            break;
         case SYNC:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 6, this.data_, other.data_);
            break;
         case ACK:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 7, this.data_, other.data_);
            break;
         case FIN:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 8, this.data_, other.data_);
            break;
         case CUSTOMMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 9, this.data_, other.data_);
            break;
         case MSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 10, this.data_, other.data_);
            break;
         case GMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 11, this.data_, other.data_);
            break;
         case RECALLMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 12, this.data_, other.data_);
            break;
         case RECALLGMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 13, this.data_, other.data_);
            break;
         case MSGREAD:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 14, this.data_, other.data_);
            break;
         case BADGE:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 15, this.data_, other.data_);
            break;
         case DELMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 16, this.data_, other.data_);
            break;
         case DELGMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 17, this.data_, other.data_);
            break;
         case ROOMMSG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 18, this.data_, other.data_);
            break;
         case JOINROOM:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 19, this.data_, other.data_);
            break;
         case QUITROOM:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 20, this.data_, other.data_);
            break;
         case DEBUGLOGUPLOAD:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 50, this.data_, other.data_);
            break;
         case DEBUGLOGCLEAR:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 51, this.data_, other.data_);
            break;
         case DEBUGLOGTAGADD:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 52, this.data_, other.data_);
            break;
         case DEBUGLOGTAGCLEAR:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 53, this.data_, other.data_);
            break;
         case DEBUGLOGPRINT:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 54, this.data_, other.data_);
            break;
         case DEBUGLOGLEVEL:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 55, this.data_, other.data_);
            break;
         case IMTRACECONFIG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 56, this.data_, other.data_);
            break;
         case IMSTATLOGCONFIG:
            this.data_ = visitor.visitOneofMessage(this.dataCase_ == 57, this.data_, other.data_);
            break;
         // When other has no payload, the visitor only learns whether this instance has one, and
         // data_ is left as it is.
         case DATA_NOT_SET:
            visitor.visitOneofNotSet(this.dataCase_ != 0);
            break;
         default:
            break;
         }

         // Only a merge takes over the other message's oneof case.
         if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            // A case of 0 means other carries no payload, so this instance keeps its current case
            // and data_. Any non-zero case replaces the current case, matching the data_ chosen in
            // the switch above.
            int otherDataCase = other.dataCase_;
            if (otherDataCase != 0) {
               this.dataCase_ = otherDataCase;
            }
         }

         return this;
      // Reads tagged fields from the stream into this instance until it meets tag 0 or an
      // end-group tag. Each tag is (field number << 3) | wire type, so field 1 as a
      // length-delimited message gives 1 << 3 | 2 = 10. A payload that arrives again for the case
      // already held is merged into the earlier one; a payload for a different case replaces it.
      case MERGE_FROM_STREAM:
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
         // Loop flag. Only tag 0 or a skipField call that reports an end-group tag sets it.
         boolean done = false;

         while(!done) {
            try {
               // readTag returns 0 at the end of the input, which the next branch treats as the
               // finish.
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               // Field 1 with wire type 2. If the envelope already holds case 1, the old
               // LoginRequest becomes a builder first, so the newly read one is merged into it
               // instead of overwriting it. For any other earlier case the builder stays null, and
               // the new message simply replaces data_.
               case 10:
                  LoginRequest.LoginRequestBuilder authBuilder = null;
                  if (this.dataCase_ == 1) {
                     authBuilder = ((LoginRequest)this.data_).toBuilder();
                  }

                  // Reads a length-prefixed nested message with that type's own parser and passes
                  // the extension registry through for any extensions inside it.
                  this.data_ = input.readMessage(LoginRequest.parser(), extensionRegistry);
                  if (authBuilder != null) {
                     authBuilder.mergeFrom((LoginRequest)this.data_);
                     // buildPartial returns the merged message without the initialization check
                     // that build would make.
                     this.data_ = authBuilder.buildPartial();
                  }

                  // The case is set only after data_ holds the new object. If readMessage throws,
                  // neither field has changed, so dataCase_ still names the earlier payload.
                  this.dataCase_ = 1;
                  break;
               case 18:
                  com.galravan.photon.im.message.AuthRet.Builder authRetBuilder = null;
                  if (this.dataCase_ == 2) {
                     authRetBuilder = ((AuthRet)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(AuthRet.parser(), extensionRegistry);
                  if (authRetBuilder != null) {
                     authRetBuilder.mergeFrom((AuthRet)this.data_);
                     this.data_ = authRetBuilder.buildPartial();
                  }

                  this.dataCase_ = 2;
                  break;
               case 26:
                  MessageAck.Builder retBuilder = null;
                  if (this.dataCase_ == 3) {
                     retBuilder = ((MessageAck)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(MessageAck.parser(), extensionRegistry);
                  if (retBuilder != null) {
                     retBuilder.mergeFrom((MessageAck)this.data_);
                     this.data_ = retBuilder.buildPartial();
                  }

                  this.dataCase_ = 3;
                  break;
               case 34:
                  Disconnect.Builder disconnectBuilder = null;
                  if (this.dataCase_ == 4) {
                     disconnectBuilder = ((Disconnect)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(Disconnect.parser(), extensionRegistry);
                  if (disconnectBuilder != null) {
                     disconnectBuilder.mergeFrom((Disconnect)this.data_);
                     this.data_ = disconnectBuilder.buildPartial();
                  }

                  this.dataCase_ = 4;
                  break;
               // Field 5 gives 5 << 3 | 2 = 42. The same read-then-merge steps as for field 1
               // apply to each payload branch below, each with its own type and case number.
               case 42:
                  EmptyMessage.EmptyMessageBuilder pshBuilder = null;
                  if (this.dataCase_ == 5) {
                     pshBuilder = ((EmptyMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(EmptyMessage.parser(), extensionRegistry);
                  if (pshBuilder != null) {
                     pshBuilder.mergeFrom((EmptyMessage)this.data_);
                     this.data_ = pshBuilder.buildPartial();
                  }

                  this.dataCase_ = 5;
                  break;
               case 50:
                  ChannelVersions.ChannelVersionsBuilder syncBuilder = null;
                  if (this.dataCase_ == 6) {
                     syncBuilder = ((ChannelVersions)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChannelVersions.parser(), extensionRegistry);
                  if (syncBuilder != null) {
                     syncBuilder.mergeFrom((ChannelVersions)this.data_);
                     this.data_ = syncBuilder.buildPartial();
                  }

                  this.dataCase_ = 6;
                  break;
               case 58:
                  com.galravan.photon.im.message.Ack.Builder ackBuilder = null;
                  if (this.dataCase_ == 7) {
                     ackBuilder = ((Ack)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(Ack.parser(), extensionRegistry);
                  if (ackBuilder != null) {
                     ackBuilder.mergeFrom((Ack)this.data_);
                     this.data_ = ackBuilder.buildPartial();
                  }

                  this.dataCase_ = 7;
                  break;
               case 66:
                  LvsMessage.Builder finBuilder = null;
                  if (this.dataCase_ == 8) {
                     finBuilder = ((LvsMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(LvsMessage.parser(), extensionRegistry);
                  if (finBuilder != null) {
                     finBuilder.mergeFrom((LvsMessage)this.data_);
                     this.data_ = finBuilder.buildPartial();
                  }

                  this.dataCase_ = 8;
                  break;
               case 74:
                  ChatMessage6.ChatMessageBuilder customMsgBuilder = null;
                  if (this.dataCase_ == 9) {
                     customMsgBuilder = ((ChatMessage6)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage6.parser(), extensionRegistry);
                  if (customMsgBuilder != null) {
                     customMsgBuilder.mergeFrom((ChatMessage6)this.data_);
                     this.data_ = customMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 9;
                  break;
               case 82:
                  com.galravan.photon.im.message.ChatMessage2.Builder msgBuilder = null;
                  if (this.dataCase_ == 10) {
                     msgBuilder = ((ChatMessage2)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage2.parser(), extensionRegistry);
                  if (msgBuilder != null) {
                     msgBuilder.mergeFrom((ChatMessage2)this.data_);
                     this.data_ = msgBuilder.buildPartial();
                  }

                  this.dataCase_ = 10;
                  break;
               case 90:
                  com.galravan.photon.im.message.ChatMessage.Builder gMsgBuilder = null;
                  if (this.dataCase_ == 11) {
                     gMsgBuilder = ((ChatMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage.parser(), extensionRegistry);
                  if (gMsgBuilder != null) {
                     gMsgBuilder.mergeFrom((ChatMessage)this.data_);
                     this.data_ = gMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 11;
                  break;
               case 98:
                  com.galravan.photon.im.message.ChatMessage4.Builder recallMsgBuilder = null;
                  if (this.dataCase_ == 12) {
                     recallMsgBuilder = ((ChatMessage4)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage4.parser(), extensionRegistry);
                  if (recallMsgBuilder != null) {
                     recallMsgBuilder.mergeFrom((ChatMessage4)this.data_);
                     this.data_ = recallMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 12;
                  break;
               case 106:
                  com.galravan.photon.im.message.ChatMessage3.Builder recallGMsgBuilder = null;
                  if (this.dataCase_ == 13) {
                     recallGMsgBuilder = ((ChatMessage3)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage3.parser(), extensionRegistry);
                  if (recallGMsgBuilder != null) {
                     recallGMsgBuilder.mergeFrom((ChatMessage3)this.data_);
                     this.data_ = recallGMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 13;
                  break;
               case 114:
                  ReadReceipt.ReadReceiptBuilder msgReadBuilder = null;
                  if (this.dataCase_ == 14) {
                     msgReadBuilder = ((ReadReceipt)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ReadReceipt.parser(), extensionRegistry);
                  if (msgReadBuilder != null) {
                     msgReadBuilder.mergeFrom((ReadReceipt)this.data_);
                     this.data_ = msgReadBuilder.buildPartial();
                  }

                  this.dataCase_ = 14;
                  break;
               case 122:
                  com.galravan.photon.im.message.BadgeMessage.BadgeBuilder badgeBuilder = null;
                  if (this.dataCase_ == 15) {
                     badgeBuilder = ((BadgeMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(BadgeMessage.parser(), extensionRegistry);
                  if (badgeBuilder != null) {
                     badgeBuilder.mergeFrom((BadgeMessage)this.data_);
                     this.data_ = badgeBuilder.buildPartial();
                  }

                  this.dataCase_ = 15;
                  break;
               // Field 16 gives 16 << 3 | 2 = 130. From here on the tag no longer fits in one
               // varint byte, so these fields take a two-byte tag.
               case 130:
                  com.galravan.photon.im.message.DelMessage.Builder delMsgBuilder = null;
                  if (this.dataCase_ == 16) {
                     delMsgBuilder = ((DelMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(DelMessage.parser(), extensionRegistry);
                  if (delMsgBuilder != null) {
                     delMsgBuilder.mergeFrom((DelMessage)this.data_);
                     this.data_ = delMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 16;
                  break;
               // Field 17 gives tag 138 and stores a HisMsgQuery under case 17;
               // DELGMSG_FIELD_NUMBER and setDelGMsg use the same number and type.
               case 138:
                  HisMsgQuery.HisMsgQueryBuilder delGMsgBuilder = null;
                  if (this.dataCase_ == 17) {
                     delGMsgBuilder = ((HisMsgQuery)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(HisMsgQuery.parser(), extensionRegistry);
                  if (delGMsgBuilder != null) {
                     delGMsgBuilder.mergeFrom((HisMsgQuery)this.data_);
                     this.data_ = delGMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 17;
                  break;
               case 146:
                  ChatMessage5.ChatMessageBuilder roomMsgBuilder = null;
                  if (this.dataCase_ == 18) {
                     roomMsgBuilder = ((ChatMessage5)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ChatMessage5.parser(), extensionRegistry);
                  if (roomMsgBuilder != null) {
                     roomMsgBuilder.mergeFrom((ChatMessage5)this.data_);
                     this.data_ = roomMsgBuilder.buildPartial();
                  }

                  this.dataCase_ = 18;
                  break;
               case 154:
                  com.galravan.photon.im.message.RoomMessage.Builder joinRoomBuilder = null;
                  if (this.dataCase_ == 19) {
                     joinRoomBuilder = ((RoomMessage)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(RoomMessage.parser(), extensionRegistry);
                  if (joinRoomBuilder != null) {
                     joinRoomBuilder.mergeFrom((RoomMessage)this.data_);
                     this.data_ = joinRoomBuilder.buildPartial();
                  }

                  this.dataCase_ = 19;
                  break;
               case 162:
                  RoomJoinRequest.RoomJoinRequestBuilder quitRoomBuilder = null;
                  if (this.dataCase_ == 20) {
                     quitRoomBuilder = ((RoomJoinRequest)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(RoomJoinRequest.parser(), extensionRegistry);
                  if (quitRoomBuilder != null) {
                     quitRoomBuilder.mergeFrom((RoomJoinRequest)this.data_);
                     this.data_ = quitRoomBuilder.buildPartial();
                  }

                  this.dataCase_ = 20;
                  break;
               // The fields jump to 50, giving tag 50 << 3 | 2 = 402. Numbers 21 to 49 have no
               // branch here and fall through to the default skip.
               case 402:
                  NetworkPolicy.Builder debugLogUploadBuilder = null;
                  if (this.dataCase_ == 50) {
                     debugLogUploadBuilder = ((NetworkPolicy)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(NetworkPolicy.parser(), extensionRegistry);
                  if (debugLogUploadBuilder != null) {
                     debugLogUploadBuilder.mergeFrom((NetworkPolicy)this.data_);
                     this.data_ = debugLogUploadBuilder.buildPartial();
                  }

                  this.dataCase_ = 50;
                  break;
               case 410:
                  EmptyMessage3.EmptyMessageBuilder debugLogClearBuilder = null;
                  if (this.dataCase_ == 51) {
                     debugLogClearBuilder = ((EmptyMessage3)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(EmptyMessage3.parser(), extensionRegistry);
                  if (debugLogClearBuilder != null) {
                     debugLogClearBuilder.mergeFrom((EmptyMessage3)this.data_);
                     this.data_ = debugLogClearBuilder.buildPartial();
                  }

                  this.dataCase_ = 51;
                  break;
               case 418:
                  com.galravan.photon.im.message.TagList.Builder debugLogTagAddBuilder = null;
                  if (this.dataCase_ == 52) {
                     debugLogTagAddBuilder = ((TagList)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(TagList.parser(), extensionRegistry);
                  if (debugLogTagAddBuilder != null) {
                     debugLogTagAddBuilder.mergeFrom((TagList)this.data_);
                     this.data_ = debugLogTagAddBuilder.buildPartial();
                  }

                  this.dataCase_ = 52;
                  break;
               case 426:
                  com.galravan.photon.im.message.EmptyConfig.Builder debugLogTagClearBuilder = null;
                  if (this.dataCase_ == 53) {
                     debugLogTagClearBuilder = ((EmptyConfig)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(EmptyConfig.parser(), extensionRegistry);
                  if (debugLogTagClearBuilder != null) {
                     debugLogTagClearBuilder.mergeFrom((EmptyConfig)this.data_);
                     this.data_ = debugLogTagClearBuilder.buildPartial();
                  }

                  this.dataCase_ = 53;
                  break;
               case 434:
                  com.galravan.photon.im.message.EnableConfig.Builder debugLogPrintBuilder = null;
                  if (this.dataCase_ == 54) {
                     debugLogPrintBuilder = ((EnableConfig)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(EnableConfig.parser(), extensionRegistry);
                  if (debugLogPrintBuilder != null) {
                     debugLogPrintBuilder.mergeFrom((EnableConfig)this.data_);
                     this.data_ = debugLogPrintBuilder.buildPartial();
                  }

                  this.dataCase_ = 54;
                  break;
               case 442:
                  com.galravan.photon.im.message.LevelConfig.Builder debugLogLevelBuilder = null;
                  if (this.dataCase_ == 55) {
                     debugLogLevelBuilder = ((LevelConfig)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(LevelConfig.parser(), extensionRegistry);
                  if (debugLogLevelBuilder != null) {
                     debugLogLevelBuilder.mergeFrom((LevelConfig)this.data_);
                     this.data_ = debugLogLevelBuilder.buildPartial();
                  }

                  this.dataCase_ = 55;
                  break;
               case 450:
                  com.galravan.photon.im.message.ReportSchedule.Builder imTraceConfigBuilder = null;
                  if (this.dataCase_ == 56) {
                     imTraceConfigBuilder = ((ReportSchedule)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ReportSchedule.parser(), extensionRegistry);
                  if (imTraceConfigBuilder != null) {
                     imTraceConfigBuilder.mergeFrom((ReportSchedule)this.data_);
                     this.data_ = imTraceConfigBuilder.buildPartial();
                  }

                  this.dataCase_ = 56;
                  break;
               case 458:
                  com.galravan.photon.im.message.ReportConfig.Builder imStatLogConfigBuilder = null;
                  if (this.dataCase_ == 57) {
                     imStatLogConfigBuilder = ((ReportConfig)this.data_).toBuilder();
                  }

                  this.data_ = input.readMessage(ReportConfig.parser(), extensionRegistry);
                  if (imStatLogConfigBuilder != null) {
                     imStatLogConfigBuilder.mergeFrom((ReportConfig)this.data_);
                     this.data_ = imStatLogConfigBuilder.buildPartial();
                  }

                  this.dataCase_ = 57;
                  break;
               // Field 101 as a string gives 101 << 3 | 2 = 810. readStringRequireUtf8 rejects
               // bytes that are not valid UTF-8 with InvalidProtocolBufferException, which the
               // catch below wraps. A later occurrence of the field overwrites an earlier one.
               case 810:
                  this.lt_ = input.readStringRequireUtf8();
                  break;
               // Field 102 as a varint gives 102 << 3 | 0 = 816. The last value read wins, and a
               // negative value arrives as a ten-byte varint.
               case 816:
                  this.lv_ = input.readInt64();
                  break;
               // Unknown fields are skipped and not kept, and so is a known number sent with
               // another wire type: field 1 as a varint gives tag 8, which no branch matches.
               // skipField returns false on an end-group tag, and that ends this message.
               default:
                  if (!input.skipField(tag)) {
                     done = true;
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // dynamicMethod declares no checked exceptions, so the parse error is wrapped in a
               // RuntimeException. setUnfinishedMessage attaches this partly filled envelope, so
               // the caller can see what was read before the failure.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               // Other I/O failures are first turned into an InvalidProtocolBufferException with
               // the same message text, so both failure paths produce the same wrapped form.
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }

         // The fields read above live in this instance, not in the default returned here.
         return DEFAULT_INSTANCE;
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      // Double-checked locking. The unlocked test keeps later calls cheap, and the second test
      // inside the lock stops two threads that both saw null from each building a parser.
      case GET_PARSER:
         if (PARSER == null) {
            synchronized(ImEnvelope.class) {
               if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
               }
            }
         }

         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }
   }

   /**
    * As with getCustomMsg, any case other than 13 yields ChatMessage3's default instead of null.
    */
   public final ChatMessage3 getRecallGMsg() {
      return this.dataCase_ == 13 ? (ChatMessage3)this.data_ : ChatMessage3.getDefaultInstance();
   }

   public final ReadReceipt getMsgRead() {
      return this.dataCase_ == 14 ? (ReadReceipt)this.data_ : ReadReceipt.getDefaultInstance();
   }

   public final ChatMessage5 getRoomMsg() {
      return this.dataCase_ == 18 ? (ChatMessage5)this.data_ : ChatMessage5.getDefaultInstance();
   }

   /**
    * Counts the encoded bytes once and caches the total in memoizedSerializedSize, where -1 means
    * not yet counted. At most one payload branch adds to the total, because dataCase_ holds a
    * single value. lt_ and lv_ are added only when non-empty or non-zero.
    */
   @Override
   public final int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      // A cached total is returned as it is and is not counted again, so the message must not
      // change after the first call.
      if (size != -1) {
         return size;
      } else {
         size = 0;
         // computeMessageSize counts the tag, the length prefix and the nested message's own size.
         // The "0 +" only starts the sum, since this is the first possible addition.
         if (this.dataCase_ == 1) {
            size = 0 + CodedOutputStream.computeMessageSize(1, (LoginRequest)this.data_);
         }

         if (this.dataCase_ == 2) {
            size += CodedOutputStream.computeMessageSize(2, (AuthRet)this.data_);
         }

         if (this.dataCase_ == 3) {
            size += CodedOutputStream.computeMessageSize(3, (MessageAck)this.data_);
         }

         if (this.dataCase_ == 4) {
            size += CodedOutputStream.computeMessageSize(4, (Disconnect)this.data_);
         }

         if (this.dataCase_ == 5) {
            size += CodedOutputStream.computeMessageSize(5, (EmptyMessage)this.data_);
         }

         if (this.dataCase_ == 6) {
            size += CodedOutputStream.computeMessageSize(6, (ChannelVersions)this.data_);
         }

         if (this.dataCase_ == 7) {
            size += CodedOutputStream.computeMessageSize(7, (Ack)this.data_);
         }

         if (this.dataCase_ == 8) {
            size += CodedOutputStream.computeMessageSize(8, (LvsMessage)this.data_);
         }

         if (this.dataCase_ == 9) {
            size += CodedOutputStream.computeMessageSize(9, (ChatMessage6)this.data_);
         }

         if (this.dataCase_ == 10) {
            size += CodedOutputStream.computeMessageSize(10, (ChatMessage2)this.data_);
         }

         if (this.dataCase_ == 11) {
            size += CodedOutputStream.computeMessageSize(11, (ChatMessage)this.data_);
         }

         if (this.dataCase_ == 12) {
            size += CodedOutputStream.computeMessageSize(12, (ChatMessage4)this.data_);
         }

         if (this.dataCase_ == 13) {
            size += CodedOutputStream.computeMessageSize(13, (ChatMessage3)this.data_);
         }

         if (this.dataCase_ == 14) {
            size += CodedOutputStream.computeMessageSize(14, (ReadReceipt)this.data_);
         }

         if (this.dataCase_ == 15) {
            size += CodedOutputStream.computeMessageSize(15, (BadgeMessage)this.data_);
         }

         if (this.dataCase_ == 16) {
            size += CodedOutputStream.computeMessageSize(16, (DelMessage)this.data_);
         }

         if (this.dataCase_ == 17) {
            size += CodedOutputStream.computeMessageSize(17, (HisMsgQuery)this.data_);
         }

         if (this.dataCase_ == 18) {
            size += CodedOutputStream.computeMessageSize(18, (ChatMessage5)this.data_);
         }

         if (this.dataCase_ == 19) {
            size += CodedOutputStream.computeMessageSize(19, (RoomMessage)this.data_);
         }

         if (this.dataCase_ == 20) {
            size += CodedOutputStream.computeMessageSize(20, (RoomJoinRequest)this.data_);
         }

         if (this.dataCase_ == 50) {
            size += CodedOutputStream.computeMessageSize(50, (NetworkPolicy)this.data_);
         }

         if (this.dataCase_ == 51) {
            size += CodedOutputStream.computeMessageSize(51, (EmptyMessage3)this.data_);
         }

         if (this.dataCase_ == 52) {
            size += CodedOutputStream.computeMessageSize(52, (TagList)this.data_);
         }

         if (this.dataCase_ == 53) {
            size += CodedOutputStream.computeMessageSize(53, (EmptyConfig)this.data_);
         }

         if (this.dataCase_ == 54) {
            size += CodedOutputStream.computeMessageSize(54, (EnableConfig)this.data_);
         }

         if (this.dataCase_ == 55) {
            size += CodedOutputStream.computeMessageSize(55, (LevelConfig)this.data_);
         }

         if (this.dataCase_ == 56) {
            size += CodedOutputStream.computeMessageSize(56, (ReportSchedule)this.data_);
         }

         if (this.dataCase_ == 57) {
            size += CodedOutputStream.computeMessageSize(57, (ReportConfig)this.data_);
         }

         // Field 101 needs a two-byte tag, so an lt_ of "ab" adds 2 tag bytes + 1 length byte + 2
         // data bytes = 5.
         if (!this.lt_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(101, this.lt_);
         }

         // An lv_ of 1 adds 2 tag bytes + 1 varint byte = 3, while any negative value costs 2 + 10
         // = 12 bytes.
         long lv = this.lv_;
         if (lv != 0L) {
            size += CodedOutputStream.computeInt64Size(102, lv);
         }

         // Kept for later calls, including when this envelope is nested in another message and its
         // length has to be written as a prefix.
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   /**
    * Writes the fields in rising field-number order: the payload, then lt_, then lv_. It uses the
    * same presence tests as getSerializedSize, and the two must agree, or a length prefix taken
    * from one would not match the bytes written by the other.
    */
   @Override
   public final void writeTo(CodedOutputStream output) throws IOException {
      if (this.dataCase_ == 1) {
         output.writeMessage(1, (LoginRequest)this.data_);
      }

      if (this.dataCase_ == 2) {
         output.writeMessage(2, (AuthRet)this.data_);
      }

      if (this.dataCase_ == 3) {
         output.writeMessage(3, (MessageAck)this.data_);
      }

      if (this.dataCase_ == 4) {
         output.writeMessage(4, (Disconnect)this.data_);
      }

      if (this.dataCase_ == 5) {
         output.writeMessage(5, (EmptyMessage)this.data_);
      }

      if (this.dataCase_ == 6) {
         output.writeMessage(6, (ChannelVersions)this.data_);
      }

      if (this.dataCase_ == 7) {
         output.writeMessage(7, (Ack)this.data_);
      }

      if (this.dataCase_ == 8) {
         output.writeMessage(8, (LvsMessage)this.data_);
      }

      if (this.dataCase_ == 9) {
         output.writeMessage(9, (ChatMessage6)this.data_);
      }

      if (this.dataCase_ == 10) {
         output.writeMessage(10, (ChatMessage2)this.data_);
      }

      if (this.dataCase_ == 11) {
         output.writeMessage(11, (ChatMessage)this.data_);
      }

      if (this.dataCase_ == 12) {
         output.writeMessage(12, (ChatMessage4)this.data_);
      }

      if (this.dataCase_ == 13) {
         output.writeMessage(13, (ChatMessage3)this.data_);
      }

      if (this.dataCase_ == 14) {
         output.writeMessage(14, (ReadReceipt)this.data_);
      }

      if (this.dataCase_ == 15) {
         output.writeMessage(15, (BadgeMessage)this.data_);
      }

      if (this.dataCase_ == 16) {
         output.writeMessage(16, (DelMessage)this.data_);
      }

      if (this.dataCase_ == 17) {
         output.writeMessage(17, (HisMsgQuery)this.data_);
      }

      if (this.dataCase_ == 18) {
         output.writeMessage(18, (ChatMessage5)this.data_);
      }

      if (this.dataCase_ == 19) {
         output.writeMessage(19, (RoomMessage)this.data_);
      }

      if (this.dataCase_ == 20) {
         output.writeMessage(20, (RoomJoinRequest)this.data_);
      }

      if (this.dataCase_ == 50) {
         output.writeMessage(50, (NetworkPolicy)this.data_);
      }

      if (this.dataCase_ == 51) {
         output.writeMessage(51, (EmptyMessage3)this.data_);
      }

      if (this.dataCase_ == 52) {
         output.writeMessage(52, (TagList)this.data_);
      }

      if (this.dataCase_ == 53) {
         output.writeMessage(53, (EmptyConfig)this.data_);
      }

      if (this.dataCase_ == 54) {
         output.writeMessage(54, (EnableConfig)this.data_);
      }

      if (this.dataCase_ == 55) {
         output.writeMessage(55, (LevelConfig)this.data_);
      }

      if (this.dataCase_ == 56) {
         output.writeMessage(56, (ReportSchedule)this.data_);
      }

      if (this.dataCase_ == 57) {
         output.writeMessage(57, (ReportConfig)this.data_);
      }

      // An empty string is not written, so parsing the output gives lt_ back as "".
      if (!this.lt_.isEmpty()) {
         output.writeString(101, this.lt_);
      }

      // A zero lv_ is left out of the output, so it reads back as 0.
      long lv = this.lv_;
      if (lv != 0L) {
         output.writeInt64(102, lv);
      }

   }

   /**
    * Mutable front for building an envelope. Each setter works on the builder's own copy of the
    * message and stores the payload together with its case number, so setting one payload drops
    * whichever payload was set before. For example, setAuth followed by setMsg leaves case 10 and
    * discards the LoginRequest.
    */
   public static final class Builder extends GeneratedMessageLite.Builder<ImEnvelope, ImEnvelope.Builder> implements SyncOrBuilder {
      /**
       * Starts from the frozen default; the first setter copies it before writing.
       */
      private Builder() {
         super(ImEnvelope.DEFAULT_INSTANCE);
      }

      public final Builder setDelMsg(DelMessage value) {
         // The copy happens before the null test, so a null argument still gives the builder a
         // private copy before the NullPointerException.
         this.copyOnWrite();
         // Null is refused because a non-zero case requires data_ to hold an object of that case's
         // type. Otherwise the getters would cast null and return it in place of a default
         // instance.
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            // Case 16 pairs with DelMessage here, in getSerializedSize and writeTo under field 16,
            // and in the parser under tag 130.
            message.dataCase_ = 16;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setGMsg(ChatMessage value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 11;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      /**
       * Case 19 takes a RoomMessage, the same type the parser reads for tag 154 (19 << 3 | 2).
       */
      public final Builder setJoinRoom(RoomMessage value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 19;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setMsg(ChatMessage2 value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 10;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setMsgRead(ReadReceipt value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 14;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      /**
       * Case 20 takes a RoomJoinRequest, the same type the parser reads for tag 162 (20 << 3 | 2).
       */
      public final Builder setQuitRoom(RoomJoinRequest value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 20;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setRecallGMsg(ChatMessage3 value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 13;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setRecallMsg(ChatMessage4 value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 12;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setRoomMsg(ChatMessage5 value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 18;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setAuth(LoginRequest value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 1;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setBadge(BadgeMessage value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 15;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      public final Builder setCustomMsg(ChatMessage6 value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 9;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      /**
       * Case 17 takes a HisMsgQuery, the same type the parser reads for tag 138.
       */
      public final Builder setDelGMsg(HisMsgQuery value) {
         this.copyOnWrite();
         if (value != null) {
            ImEnvelope message = this.instance;
            message.data_ = value;
            message.dataCase_ = 17;
            return this;
         } else {
            throw new NullPointerException();
         }
      }

      /**
       * Reads the case from the builder's current copy and returns null if DataCase does not list
       * that number.
       */
      public final DataCase getDataCase() {
         return DataCase.forNumber(this.instance.dataCase_);
      }

      /**
       * These getters read through to the builder's current message, so they reflect the setters
       * already called, and they return the type's default when another case is set.
       */
      public final ChatMessage6 getCustomMsg() {
         return this.instance.getCustomMsg();
      }

      public final ChatMessage2 getMsg() {
         return this.instance.getMsg();
      }

      public final ChatMessage getGMsg() {
         return this.instance.getGMsg();
      }
   }

   /**
    * Named form of dataCase_. Each constant's number equals its payload's field number, and
    * DATA_NOT_SET stands for 0.
    */
   public static enum DataCase implements Internal.EnumLite {
      AUTH(1),
      AUTHRET(2),
      RET(3),
      DISCONNECT(4),
      PSH(5),
      SYNC(6),
      ACK(7),
      FIN(8),
      CUSTOMMSG(9),
      MSG(10),
      GMSG(11),
      RECALLMSG(12),
      RECALLGMSG(13),
      MSGREAD(14),
      BADGE(15),
      DELMSG(16),
      DELGMSG(17),
      ROOMMSG(18),
      JOINROOM(19),
      QUITROOM(20),
      DEBUGLOGUPLOAD(50),
      DEBUGLOGCLEAR(51),
      DEBUGLOGTAGADD(52),
      DEBUGLOGTAGCLEAR(53),
      DEBUGLOGPRINT(54),
      DEBUGLOGLEVEL(55),
      IMTRACECONFIG(56),
      IMSTATLOGCONFIG(57),
      DATA_NOT_SET(0);

      private final int value;

      private DataCase(int value) {
         this.value = value;
      }

      /**
       * Maps a stored case number back to its constant: 0 to 20 through the first switch and 50 to
       * 57 through the nested one.
       */
      public static DataCase forNumber(int number) {
         switch(number) {
         case 0:
            return DATA_NOT_SET;
         case 1:
            return AUTH;
         case 2:
            return AUTHRET;
         case 3:
            return RET;
         case 4:
            return DISCONNECT;
         case 5:
            return PSH;
         case 6:
            return SYNC;
         case 7:
            return ACK;
         case 8:
            return FIN;
         case 9:
            return CUSTOMMSG;
         case 10:
            return MSG;
         case 11:
            return GMSG;
         case 12:
            return RECALLMSG;
         case 13:
            return RECALLGMSG;
         case 14:
            return MSGREAD;
         case 15:
            return BADGE;
         case 16:
            return DELMSG;
         case 17:
            return DELGMSG;
         case 18:
            return ROOMMSG;
         case 19:
            return JOINROOM;
         case 20:
            return QUITROOM;
         default:
            // Reached for any number above 20 or below 0, and only 50 to 57 match here; for
            // example, forNumber(52) returns DEBUGLOGTAGADD.
            switch(number) {
            case 50:
               return DEBUGLOGUPLOAD;
            case 51:
               return DEBUGLOGCLEAR;
            case 52:
               return DEBUGLOGTAGADD;
            case 53:
               return DEBUGLOGTAGCLEAR;
            case 54:
               return DEBUGLOGPRINT;
            case 55:
               return DEBUGLOGLEVEL;
            case 56:
               return IMTRACECONFIG;
            case 57:
               return IMSTATLOGCONFIG;
            // Any other number, such as 21, 49 or 58, yields null, so callers that switch on the
            // result have to allow for it.
            default:
               return null;
            }
         }
      }

      @Override
      public final int getNumber() {
         // Returns the number given at construction, such as 10 for MSG, which is also that
         // payload's wire field number.
         return this.value;
      }
   }
}
