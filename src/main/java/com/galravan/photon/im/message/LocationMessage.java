/*
 * Carries a location as a protocol buffers lite message: a coordinate system number, longitude,
 * latitude, an address and a detailed address. Values are set through the nested Builder, which
 * copies before writing, or read from bytes by the lazily created parser through the
 * MERGE_FROM_STREAM branch of dynamicMethod. getSerializedSize and writeTo share one skip rule, so
 * a field at its default takes no bytes and the cached size matches the output.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.Parser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

public final class LocationMessage extends GeneratedMessageLite<LocationMessage, LocationMessage.Builder> implements LocationMessageOrBuilder {
    /**
     * Field numbers fix the wire tags read in MERGE_FROM_STREAM: tag = number << 3 | wire type, so
     * LAT_FIELD_NUMBER 3 with wire type 1 (fixed 64-bit) gives 3 * 8 + 1 = 25.
     */
    public static final int ADDRESS_FIELD_NUMBER = 4;
    public static final int COORDINATESYSTEM_FIELD_NUMBER = 1;
    public static final int DETAILEDADDRESS_FIELD_NUMBER = 5;
    public static final int LAT_FIELD_NUMBER = 3;
    public static final int LNG_FIELD_NUMBER = 2;
    /**
     * Shared prototype, frozen in the static block; newBuilder, every Builder and the parser start
     * from it.
     */
    private static final LocationMessage DEFAULT_INSTANCE = new LocationMessage();
    /**
     * Created on the first GET_PARSER request; volatile so the double-checked locking there hands
     * other threads a fully built parser.
     */
    private static volatile Parser<LocationMessage> PARSER;
    /**
     * Kept non-null because the setters reject null; an empty string counts as unset and is
     * neither sized nor written.
     */
    public String address_ = "";
    public String detailedAddress_ = "";
    public double lat_;
    public double lng_;
    /**
     * Stored as the raw enum number; the parser assigns whatever readEnum returns, whether or not
     * a CoordinateType constant has that number.
     */
    public int coordinateSystem_;

    private LocationMessage() {
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    private void setCoordinateSystem(CoordinateType value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.coordinateSystem_ = value.getNumber();
    }

    private void setAddress(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.address_ = value;
    }

    public static LocationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void setDetailedAddress(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.detailedAddress_ = value;
    }

    public static Parser<LocationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // No field is required, so any non-null result reports the message as initialized.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new LocationMessage();
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // Each visit call gets a has-value flag for both sides: non-zero numbers and
                // non-empty strings count as set, so the visitor can tell a default from a real
                // value.
                Visitor visitor = (Visitor) arg0;
                LocationMessage other = (LocationMessage) arg1;
                this.coordinateSystem_ = visitor.visitInt(this.coordinateSystem_ != 0, this.coordinateSystem_, other.coordinateSystem_ != 0, other.coordinateSystem_);
                this.lng_ = visitor.visitDouble(this.lng_ != 0.0d, this.lng_, other.lng_ != 0.0d, other.lng_);
                this.lat_ = visitor.visitDouble(this.lat_ != 0.0d, this.lat_, other.lat_ != 0.0d, other.lat_);
                this.address_ = visitor.visitString(this.address_.isEmpty() ^ true, this.address_, other.address_.isEmpty() ^ true, other.address_);
                this.detailedAddress_ = visitor.visitString(this.detailedAddress_.isEmpty() ^ true, this.detailedAddress_, other.detailedAddress_.isEmpty() ^ true, other.detailedAddress_);
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                // Reads until tag 0 or until input.skipField(tag) returns false. A field that appears
                // twice keeps its last value.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 8 is field 1 as a varint, 17 and 25 are fields 2 and 3 as fixed
                            // 64-bit doubles, and 34 and 42 are fields 4 and 5 as length-delimited
                            // strings; the same number under another wire type falls through to
                            // skipField.
                            if (tag == 8) {
                                this.coordinateSystem_ = input.readEnum();
                            } else if (tag == 17) {
                                this.lng_ = input.readDouble();
                            } else if (tag == 25) {
                                this.lat_ = input.readDouble();
                            } else if (tag == 34) {
                                this.address_ = input.readStringRequireUtf8();
                            } else if (tag == 42) {
                                this.detailedAddress_ = input.readStringRequireUtf8();
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached, and the checked exception is
                        // wrapped because dynamicMethod declares none.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            // Breaks to the final return of DEFAULT_INSTANCE; MERGE_FROM_STREAM ends there too,
            // its result being the fields set on this.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (LocationMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public final int getSerializedSize() {
        // -1 means no size is cached yet; after the first count the stored value is returned
        // without recounting.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.coordinateSystem_ != CoordinateType.WGS84.getNumber()) {
            size = 0 + CodedOutputStream.computeInt32Size(1, this.coordinateSystem_);
        }
        // Because -0.0 == 0.0 is true a negative zero is skipped like 0.0, while NaN compares
        // unequal and is counted; a set double costs 1 tag byte plus 8, so lng and lat together
        // add 18.
        if (this.lng_ != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(2, this.lng_);
        }
        if (this.lat_ != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(3, this.lat_);
        }
        if (!this.address_.isEmpty()) {
            // One tag byte, a varint length and the UTF-8 bytes: address "ab" adds 1 + 1 + 2 = 4,
            // so with both coordinates set and the system at WGS84 the total is 22.
            size += CodedOutputStream.computeStringSize(4, this.address_);
        }
        if (!this.detailedAddress_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.detailedAddress_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Writes in field-number order under exactly the skip conditions of getSerializedSize;
        // changing one without the other makes the cached size disagree with the bytes written.
        if (this.coordinateSystem_ != CoordinateType.WGS84.getNumber()) {
            output.writeEnum(1, this.coordinateSystem_);
        }
        if (this.lng_ != 0.0d) {
            output.writeDouble(2, this.lng_);
        }
        if (this.lat_ != 0.0d) {
            output.writeDouble(3, this.lat_);
        }
        if (!this.address_.isEmpty()) {
            output.writeString(4, this.address_);
        }
        if (!this.detailedAddress_.isEmpty()) {
            output.writeString(5, this.detailedAddress_);
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each setter first calls copyOnWrite, so DEFAULT_INSTANCE and messages already built stay
     * unchanged, and returns this for chaining.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<LocationMessage, LocationMessage.Builder> implements LocationMessageOrBuilder {
        private Builder() {
            super(LocationMessage.DEFAULT_INSTANCE);
        }

        public final Builder setLng(double value) {
            copyOnWrite();
            instance.lng_ = value;
            return this;
        }

        public final Builder setCoordinateSystem(CoordinateType value) {
            copyOnWrite();
            instance.setCoordinateSystem(value);
            return this;
        }

        public final Builder setAddress(String value) {
            copyOnWrite();
            instance.setAddress(value);
            return this;
        }

        public final Builder setLat(double value) {
            copyOnWrite();
            instance.lat_ = value;
            return this;
        }

        public final Builder setDetailedAddress(String value) {
            copyOnWrite();
            instance.setDetailedAddress(value);
            return this;
        }
    }
}
