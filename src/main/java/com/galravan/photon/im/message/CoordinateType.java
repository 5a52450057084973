/*
 * Maps the coordinate names WGS84, GCJ02 and BD09 to wire numbers 0, 1 and 2 for protobuf lite
 * enum fields.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.Internal;

public enum CoordinateType implements Internal.EnumLite {
    WGS84(0),
    GCJ02(1),
    BD09(2),
    /**
     * Carries -1, which forNumber never returns; getNumber still reports -1 for it.
     */
    UNRECOGNIZED(-1);
    
    private static final Internal.EnumLiteMap<CoordinateType> internalValueMap;
    private final int value;

    static {
        internalValueMap = new Internal.EnumLiteMap<CoordinateType>() {
            public CoordinateType findValueByNumber(int number) {
                return CoordinateType.forNumber(number);
            }
        };
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null for any number other than 0, 1 or 2, including -1, so callers must handle null.
     */
    public static CoordinateType forNumber(int value) {
        switch (value) {
            case 0:
                return WGS84;
            case 1:
                return GCJ02;
            case 2:
                return BD09;
            default:
                return null;
        }
    }

    private CoordinateType(int value) {
        this.value = value;
    }
}
