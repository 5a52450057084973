// Stand-in for the scan service's request message (proto.CommonPB, generated code that no registry
// serves); field numbers follow the order of the fields.
package proto;

import java.util.Collections;
import java.util.List;

public final class CommonPB {
    public static final Float DEFAULT_LATITUDE = 0f;
    public static final Float DEFAULT_LONGITUDE = 0f;

    public static final PbAdapter<CommonPB> ADAPTER = new PbAdapter<CommonPB>() {
        @Override
        void write(Writer out, CommonPB m) {
            out.float32(1, m.latitude);
            out.float32(2, m.longitude);
            out.string(3, m.deviceId);
            out.string(4, m.phoneModel);
            out.string(5, m.sdkVersion);
            for (ImagePB image : m.images) {
                out.message(6, ImagePB.ADAPTER, image);
            }
        }
    };

    public final Float latitude, longitude;
    public final String deviceId, phoneModel, sdkVersion;
    public final List<ImagePB> images;

    private CommonPB(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        deviceId = b.deviceId;
        phoneModel = b.phoneModel;
        sdkVersion = b.sdkVersion;
        images = b.images;
    }

    @Override
    public String toString() {
        return "CommonPB{latitude=" + latitude + ", longitude=" + longitude + ", deviceId=" + deviceId
                + ", phoneModel=" + phoneModel + ", sdkVersion=" + sdkVersion + ", images=" + images + "}";
    }

    public static final class Builder {
        private Float latitude, longitude;
        private String deviceId, phoneModel, sdkVersion;
        private List<ImagePB> images = Collections.emptyList();

        public Builder latitude(Float v) { latitude = v; return this; }
        public Builder longitude(Float v) { longitude = v; return this; }
        public Builder deviceId(String v) { deviceId = v; return this; }
        public Builder phoneModel(String v) { phoneModel = v; return this; }
        public Builder sdkVersion(String v) { sdkVersion = v; return this; }
        public Builder images(List<ImagePB> v) { images = v; return this; }

        public CommonPB build() {
            return new CommonPB(this);
        }
    }
}
