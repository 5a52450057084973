/*
 * Protocol Buffers lite message with a boolean in field 1, a nested IndicatorFilter in field 2 and
 * a oneof choosing between field 101, an EmptyMessage2, and field 102, a HeartbeatConfig. The
 * oneof is stored as a number in reportStrategyCase_ and an untyped value in reportStrategy_,
 * which writeTo and getSerializedSize cast according to that number. Parsing and visiting merge a
 * nested message into any value already present instead of simply replacing it. The size is
 * cached, the default instance is frozen at class load, and the parser is created once on demand.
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

public final class ReportConfig extends GeneratedMessageLite<ReportConfig, ReportConfig.Builder> implements ReportConfigOrBuilder {

    /**
     * Maps oneof case numbers to constants; forNumber returns null for any number other than 101,
     * 102 and 0.
     */
    public enum ReportStrategyCase
            implements Internal.EnumLite {
        REALTIMEREPORT(101),
        PERIODICREPORT(102),
        REPORTSTRATEGY_NOT_SET(0);
        private final int value;

        private ReportStrategyCase(int value) {
            this.value = value;
        }

        public static ReportStrategyCase forNumber(int value) {
            switch (value) {
                case 101:
                    return REALTIMEREPORT;
                case 102:
                    return PERIODICREPORT;
                case 0:
                    return REPORTSTRATEGY_NOT_SET;
                default:
                    return null;
            }
        }

        @Override
        public int getNumber() {
            return this.value;
        }
    }

    private ReportConfig() {
    }

    /**
     * Oneof case: 0 for none, or 101 or 102 naming the field that reportStrategy_ holds; within
     * this class it is only ever assigned these three values.
     */
    public int reportStrategyCase_ = 0;
    /**
     * Holds an EmptyMessage2 when the case is 101 and a HeartbeatConfig when it is 102; the casts
     * in writeTo and getSerializedSize rely on this pairing.
     */
    public Object reportStrategy_;

    public static final int ENABLE_FIELD_NUMBER = 1;
    public boolean enable_;

    public static final int INDICATORFILTER_FIELD_NUMBER = 2;
    /**
     * Null means absent; unlike the scalar fields, a present but empty IndicatorFilter is still
     * written.
     */
    private IndicatorFilter indicatorFilter_;

    public static final int REALTIMEREPORT_FIELD_NUMBER = 101;

    public static final int PERIODICREPORT_FIELD_NUMBER = 102;

    public final IndicatorFilter getIndicatorFilter() {
        // Returns the shared default rather than null when absent, so readers need no null check,
        // but presence must be tested on the field itself.
        return this.indicatorFilter_ == null ? IndicatorFilter.getDefaultInstance() : this.indicatorFilter_;
    }

    @Override
    public final int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Fields 1 and 2 take one tag byte, while 101 and 102 need two, because their tags 810 and
        // 818 exceed 127 as varints.
        int computeBoolSize = this.enable_ ? 0 + CodedOutputStream.computeBoolSize(1, this.enable_) : 0;
        if (this.indicatorFilter_ != null) {
            computeBoolSize += CodedOutputStream.computeMessageSize(2, getIndicatorFilter());
        }
        // Only the branch matching the case number adds bytes, so at most one oneof member is
        // counted.
        if (this.reportStrategyCase_ == 101) {
            computeBoolSize += CodedOutputStream.computeMessageSize(101, (EmptyMessage2) this.reportStrategy_);
        }
        if (this.reportStrategyCase_ == 102) {
            computeBoolSize += CodedOutputStream.computeMessageSize(102, (HeartbeatConfig) this.reportStrategy_);
        }
        this.memoizedSerializedSize = computeBoolSize;
        return computeBoolSize;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if (this.enable_) {
            output.writeBool(1, this.enable_);
        }
        if (this.indicatorFilter_ != null) {
            output.writeMessage(2, getIndicatorFilter());
        }
        // The same case test as in getSerializedSize picks the member to write, keeping the size
        // and the output in step.
        if (this.reportStrategyCase_ == 101) {
            output.writeMessage(101, (EmptyMessage2) this.reportStrategy_);
        }
        if (this.reportStrategyCase_ == 102) {
            output.writeMessage(102, (HeartbeatConfig) this.reportStrategy_);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ReportConfig, Builder>
            implements ReportConfigOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        boolean present;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ReportConfig();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                ReportConfig reportConfig = (ReportConfig) secondArg;
                // A boolean serves as its own has-flag, so false is treated as unset.
                this.enable_ = visitor.visitBoolean(this.enable_, this.enable_, reportConfig.enable_, reportConfig.enable_);
                // When merging, a filter present on the other side is merged into this one, or
                // taken as is if this side has none.
                this.indicatorFilter_ = visitor.visitMessage(this.indicatorFilter_, reportConfig.indicatorFilter_);
                // The other message's case picks the branch; present tells the visitor whether
                // this message already holds the same member, which decides between merging and
                // taking the other's value.
                switch (ReportStrategyCase.forNumber(reportConfig.reportStrategyCase_)) {
                    case REALTIMEREPORT:
                        present = this.reportStrategyCase_ == 101;
                        this.reportStrategy_ = visitor.visitOneofMessage(
                                present,
                                this.reportStrategy_,
                                reportConfig.reportStrategy_);
                        break;
                    case PERIODICREPORT:
                        present = this.reportStrategyCase_ == 102;
                        this.reportStrategy_ = visitor.visitOneofMessage(
                                present,
                                this.reportStrategy_,
                                reportConfig.reportStrategy_);
                        break;
                    case REPORTSTRATEGY_NOT_SET:
                        // With the other side unset, the visitor is told only whether this side
                        // holds a member.
                        if (this.reportStrategyCase_ != 0) {
                            present = true;
                        } else {
                            present = false;
                        }
                        visitor.visitOneofNotSet(present);
                        break;
                }
                // Only the merge visitor copies the case number, and only when the other side has
                // a member, so merging in an unset oneof keeps this one's choice.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE && reportConfig.reportStrategyCase_ != 0) {
                    this.reportStrategyCase_ = reportConfig.reportStrategyCase_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) firstArg;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tags are number << 3 | wire type: 8 is field 1 as a varint, 18 is
                            // field 2, 810 is field 101 (101 << 3 | 2) and 818 is field 102, the
                            // last three length-delimited.
                            if (tag == 8) {
                                this.enable_ = input.readBool();
                            } else if (tag == 18) {
                                // A repeated field 2 in the stream is merged into the existing
                                // filter: the new one is parsed, then applied on top of a builder
                                // of the old, so list entries accumulate.
                                IndicatorFilter.Builder builder = this.indicatorFilter_ != null ? this.indicatorFilter_.toBuilder() : null;
                                this.indicatorFilter_ = input.readMessage(IndicatorFilter.getParser(), (ExtensionRegistryLite) secondArg);
                                if (builder != null) {
                                    builder.mergeFrom(this.indicatorFilter_);
                                    this.indicatorFilter_ = builder.buildPartial();
                                }
                            } else if (tag == 810) {
                                // Merging happens only if the oneof already holds field 101; if it
                                // held field 102, that value is dropped and replaced.
                                EmptyMessage2.Builder realtimeBuilder = this.reportStrategyCase_ == 101 ? ((EmptyMessage2) this.reportStrategy_).toBuilder() : null;
                                this.reportStrategy_ = input.readMessage(EmptyMessage2.parser(), (ExtensionRegistryLite) secondArg);
                                if (realtimeBuilder != null) {
                                    realtimeBuilder.mergeFrom((EmptyMessage2) this.reportStrategy_);
                                    this.reportStrategy_ = realtimeBuilder.buildPartial();
                                }
                                // The case is set only after reading, so the test above still sees
                                // the previous member.
                                this.reportStrategyCase_ = 101;
                            } else if (tag == 818) {
                                // Same merge-or-replace rule, now for field 102.
                                HeartbeatConfig.Builder periodicBuilder = this.reportStrategyCase_ == 102 ? ((HeartbeatConfig) this.reportStrategy_).toBuilder() : null;
                                this.reportStrategy_ = input.readMessage(HeartbeatConfig.parser(), (ExtensionRegistryLite) secondArg);
                                if (periodicBuilder != null) {
                                    periodicBuilder.mergeFrom((HeartbeatConfig) this.reportStrategy_);
                                    this.reportStrategy_ = periodicBuilder.buildPartial();
                                }
                                // Reading either oneof field moves the case to it, so the last one
                                // in the stream wins: 101 followed by 102 leaves case 102.
                                this.reportStrategyCase_ = 102;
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
                // The parser is created once per class under the class lock and then reused.
                if (PARSER == null) {
                    synchronized (ReportConfig.class) {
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

    private static final ReportConfig DEFAULT_INSTANCE = new ReportConfig();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static ReportConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ReportConfig> PARSER;

    public static Parser<ReportConfig> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
