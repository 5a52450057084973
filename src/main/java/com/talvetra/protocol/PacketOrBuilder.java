package com.talvetra.protocol;

// Common interface of the protocol's messages and their builders
public interface PacketOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {
}
