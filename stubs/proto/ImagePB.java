// Stand-in for the scan service's image message (proto.ImagePB, generated code that no registry
// serves); field numbers follow the order of the fields.
package proto;

import java.util.Collections;
import java.util.List;

public final class ImagePB {
    public static final PbAdapter<ImagePB> ADAPTER = new PbAdapter<ImagePB>() {
        @Override
        void write(Writer out, ImagePB m) {
            out.string(1, m.imgId);
            out.float32(2, m.width);
            out.float32(3, m.height);
            for (FacePB face : m.faces) {
                out.message(4, FacePB.ADAPTER, face);
            }
        }
    };

    public final String imgId;
    public final Float width, height;
    public final List<FacePB> faces;

    private ImagePB(Builder b) {
        imgId = b.imgId;
        width = b.width;
        height = b.height;
        faces = b.faces;
    }

    @Override
    public String toString() {
        return "ImagePB{imgId=" + imgId + ", width=" + width + ", height=" + height + ", faces=" + faces + "}";
    }

    public static final class Builder {
        private String imgId;
        private Float width, height;
        private List<FacePB> faces = Collections.emptyList();

        public Builder imgId(String v) { imgId = v; return this; }
        public Builder width(Float v) { width = v; return this; }
        public Builder height(Float v) { height = v; return this; }
        public Builder faces(List<FacePB> v) { faces = v; return this; }

        public ImagePB build() {
            return new ImagePB(this);
        }
    }
}
