/*
 * Protobuf-lite message carrying one int32 period as field 1. The dynamicMethod switch serves all
 * runtime requests: it makes instances and builders, merges field by field, parses a stream and
 * lazily builds a shared parser. Size and writing both omit the field when period_ is zero, so a
 * zero period serializes to no bytes and reads back as zero. The immutable default instance from
 * the static block seeds both the builder and the parser.
 */
package com.galravan.photon.im.message;

import java.io.IOException;

public final class HeartbeatConfig extends
        com.google.protobuf.GeneratedMessageLite<HeartbeatConfig, HeartbeatConfig.HeartbeatConfigBuilder> implements
        HeartbeatConfigOrBuilder {
    private static final HeartbeatConfig DEFAULT_INSTANCE;
    public static final int PERIOD_FIELD_NUMBER = 1;
    /**
     * Zero is the default and is not written to the wire.
     */
    public int period_;
    private static volatile com.google.protobuf.Parser<HeartbeatConfig> PARSER;

    private HeartbeatConfig() {
    }

    public static HeartbeatConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<HeartbeatConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // Only the stream-parsing branch uses this flag, and it resets it to false before its
        // loop.
        boolean done = true;
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new HeartbeatConfig();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new HeartbeatConfigBuilder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                HeartbeatConfig other = (HeartbeatConfig) arg1;
                // A side counts as set when its period is non-zero, and the visitor picks the
                // result. A merge from a message with period 30 replaces the period here, while a
                // zero in the other message leaves this one unchanged.
                this.period_ =
                        visitor.visitInt(this.period_ != 0, this.period_, other.period_ != 0, other.period_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 8 is field 1 with wire type 0 (varint), since 1 << 3 | 0 = 8. Tag 0
                        // means end of input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                this.period_ = input.readInt32();
                                break;
                            }
                            default: {
                                // Unknown fields are skipped. skipField returns false on an
                                // end-group tag, which stops parsing.
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                }
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // The stream branch has no return of its own and falls through to here after its loop,
            // so it also yields the default instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (HeartbeatConfig.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<HeartbeatConfig>(
                                            DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Example: a period of 30 costs one tag byte plus one varint byte, 2 in all. A period of
        // 300 needs two varint bytes, 3 in all. A negative period takes 10 varint bytes, 11 in
        // all.
        if (this.period_ != 0) {
            size = size + com.google.protobuf.CodedOutputStream.computeInt32Size(1, this.period_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        if (this.period_ != 0) {
            output.writeInt32(1, this.period_);
        }
    }

    static {
        DEFAULT_INSTANCE = new HeartbeatConfig();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class HeartbeatConfigBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<HeartbeatConfig, HeartbeatConfigBuilder> implements
            HeartbeatConfigOrBuilder {
        private HeartbeatConfigBuilder() {
            super(HeartbeatConfig.DEFAULT_INSTANCE);
        }
    }
}
