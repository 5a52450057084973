package com.talvetra.protocol;

public final class PacketBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<Packet, PacketBuilder> implements
        PacketOrBuilder {
    private PacketBuilder() {
        super(Packet.DEFAULT_INSTANCE);
    }

    // Entry point for the message's NEW_BUILDER handler
    PacketBuilder(byte b) {
        // The byte argument is ignored; it only gives a package-visible constructor that differs
        // from the private one.
        this();
    }
}
