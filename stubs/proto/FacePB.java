// Stand-in for the scan service's face message (proto.FacePB, generated code that no registry
// serves); field numbers follow the order of the fields.
package proto;

import okio.ByteString;

public final class FacePB {
    public static final ByteString DEFAULT_FEATURE = ByteString.EMPTY;

    public static final PbAdapter<FacePB> ADAPTER = new PbAdapter<FacePB>() {
        @Override
        void write(Writer out, FacePB m) {
            out.int32(1, m.featureId);
            out.byteString(2, m.feature);
            out.float32(3, m.x);
            out.float32(4, m.y);
            out.float32(5, m.width);
            out.float32(6, m.height);
            out.int32(7, m.trackId);
            out.string(8, m.uniqueTrackId);
            out.float32(9, m.pitch);
            out.float32(10, m.yaw);
            out.float32(11, m.roll);
        }
    };

    public final Integer featureId;
    public final ByteString feature;
    public final Float x, y, width, height;
    public final Integer trackId;
    public final String uniqueTrackId;
    public final Float pitch, yaw, roll;

    private FacePB(Builder b) {
        featureId = b.featureId;
        feature = b.feature;
        x = b.x;
        y = b.y;
        width = b.width;
        height = b.height;
        trackId = b.trackId;
        uniqueTrackId = b.uniqueTrackId;
        pitch = b.pitch;
        yaw = b.yaw;
        roll = b.roll;
    }

    @Override
    public String toString() {
        return "FacePB{featureId=" + featureId + ", feature=" + (feature == null ? 0 : feature.size()) + " bytes, x=" + x
                + ", y=" + y + ", width=" + width + ", height=" + height + ", trackId=" + trackId
                + ", uniqueTrackId=" + uniqueTrackId + ", pitch=" + pitch + ", yaw=" + yaw + ", roll=" + roll + "}";
    }

    public static final class Builder {
        private Integer featureId;
        private ByteString feature;
        private Float x, y, width, height;
        private Integer trackId;
        private String uniqueTrackId;
        private Float pitch, yaw, roll;

        public Builder featureId(Integer v) { featureId = v; return this; }
        public Builder feature(ByteString v) { feature = v; return this; }
        public Builder x(Float v) { x = v; return this; }
        public Builder y(Float v) { y = v; return this; }
        public Builder width(Float v) { width = v; return this; }
        public Builder height(Float v) { height = v; return this; }
        public Builder trackId(Integer v) { trackId = v; return this; }
        public Builder uniqueTrackId(String v) { uniqueTrackId = v; return this; }
        public Builder pitch(Float v) { pitch = v; return this; }
        public Builder yaw(Float v) { yaw = v; return this; }
        public Builder roll(Float v) { roll = v; return this; }

        public FacePB build() {
            return new FacePB(this);
        }
    }
}
