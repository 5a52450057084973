/*
 * Protocol Buffers lite message with a boolean in field 1 and a 32-bit integer in field 2. Each is
 * written and sized only when it is not its default, the size is cached after the first call, and
 * parsing overwrites each field with the last value seen in the stream. dynamicMethod supplies new
 * instances, the builder, visiting and the once-created parser, all based on the frozen default
 * instance.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class ReportSchedule extends GeneratedMessageLite<ReportSchedule, ReportSchedule.Builder> implements ReportScheduleOrBuilder {
    private ReportSchedule() {
    }

    public static final int ENABLE_FIELD_NUMBER = 1;
    /**
     * False counts as unset and is not written.
     */
    public boolean enable_;

    public static final int REPORTINTERVAL_FIELD_NUMBER = 2;
    /**
     * Zero counts as unset; negative values are still written.
     */
    public int reportInterval_;

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if (this.enable_) {
            output.writeBool(1, this.enable_);
        }
        if (this.reportInterval_ != 0) {
            // writeInt32 sign-extends negatives to ten varint bytes, so -1 costs 11 bytes with its
            // tag while 300 costs 3.
            output.writeInt32(2, this.reportInterval_);
        }
    }

    @Override
    public final int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // With enable true and reportInterval 300, the total is 2 + 3 = 5 bytes.
        int computeBoolSize = this.enable_ ? 0 + CodedOutputStream.computeBoolSize(1, this.enable_) : 0;
        if (this.reportInterval_ != 0) {
            computeBoolSize += CodedOutputStream.computeInt32Size(2, this.reportInterval_);
        }
        this.memoizedSerializedSize = computeBoolSize;
        return computeBoolSize;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ReportSchedule, Builder>
            implements ReportScheduleOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        // present starts true and is cleared below when this interval is zero, giving the has-flag
        // for visitInt.
        boolean present = true;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ReportSchedule();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                ReportSchedule reportSchedule = (ReportSchedule) secondArg;
                this.enable_ = visitor.visitBoolean(this.enable_, this.enable_, reportSchedule.enable_, reportSchedule.enable_);
                if (this.reportInterval_ == 0) {
                    present = false;
                }
                // The other side's has-flag is likewise a non-zero interval, so a zero interval
                // never replaces a set one when merging.
                this.reportInterval_ = visitor.visitInt(present, this.reportInterval_, reportSchedule.reportInterval_ != 0, reportSchedule.reportInterval_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) firstArg;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 8 is field 1 and tag 16 is field 2, both varints (number << 3 |
                            // 0); a repeated field simply overwrites the earlier value.
                            if (tag == 8) {
                                this.enable_ = input.readBool();
                            } else if (tag == 16) {
                                this.reportInterval_ = input.readInt32();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The parser is created once under the class lock and reused after that.
                if (PARSER == null) {
                    synchronized (ReportSchedule.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Stream merging and GET_DEFAULT_INSTANCE return the default instance from here.
        return DEFAULT_INSTANCE;
    }

    private static final ReportSchedule DEFAULT_INSTANCE = new ReportSchedule();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static ReportSchedule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ReportSchedule> PARSER;

    public static Parser<ReportSchedule> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
