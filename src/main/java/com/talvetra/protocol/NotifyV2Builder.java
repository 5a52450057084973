/*
 * Lite builder for NotifyV2, seeded with NotifyV2's default instance; the package-private byte
 * constructor only delegates to the private one.
 */
package com.talvetra.protocol;

public final class NotifyV2Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<NotifyV2, NotifyV2Builder> implements
        PacketOrBuilder {
    private NotifyV2Builder() {
        super(com.talvetra.protocol.NotifyV2.defaultInstance);
    }

    // Entry point for the message's NEW_BUILDER handler
    NotifyV2Builder(byte b) {
        this();
    }
}
