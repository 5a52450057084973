/*
 * Checks that chat messages survive protobuf serialization. Each test builds a message, turns it
 * into bytes with toByteArray, parses those bytes back through the type's parser and compares the
 * fields of the copy with what was set. The first test covers ChatMessage2 carrying a TextMessage;
 * the second covers ChatMessage6 carrying a FileChunk with an int and a byte payload.
 */
package com.galravan.photon.im.message;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class ChatMessageWireTest {

    @Test
    public void textMessageRoundTripsThroughItsProtobufForm() throws Exception {
        ChatMessage2 sent = ChatMessage2.newBuilder().setId("m1").setFr("alice").setTo("bob").setTime(1234567L)
                .setText(TextMessage.newBuilder().setText("hello").build()).build();
        ChatMessage2 got = ChatMessage2.getParser().parseFrom(sent.toByteArray());
        assertEquals("m1", got.id_);
        assertEquals("alice", got.fr_);
        assertEquals("bob", got.to_);
        assertEquals(1234567L, got.time_);
        // The cast succeeds only if the parsed message kept its payload as a TextMessage.
        assertEquals("hello", ((TextMessage) got.data_).text_);
    }

    @Test
    public void customMessageKeepsTypeAndPayload() throws Exception {
        FileChunk body = FileChunk.newBuilder().setArg1(2003).setData(ByteString.copyFromUtf8("{\"id\":7}")).build();
        ChatMessage6 sent = ChatMessage6.newBuilder().setId("c1").setFr("a").setTo("b").setTime(5L).setData(body).build();
        ChatMessage6 got = ChatMessage6.parser().parseFrom(sent.toByteArray());
        assertEquals(2003, got.getData().arg1_);
        assertEquals("{\"id\":7}", got.getData().data_.toStringUtf8());
        // The parsed copy re-encodes to the same byte count that the sent message reports for
        // itself.
        assertEquals(sent.getSerializedSize(), got.toByteArray().length);
    }
}
