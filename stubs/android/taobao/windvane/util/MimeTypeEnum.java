// Stand-in for the WindVane SDK's MimeTypeEnum (android.taobao.windvane.util), which Maven Central
// does not serve. Only the image types the code compares against.
package android.taobao.windvane.util;

public enum MimeTypeEnum {
    JPEG("image/jpeg"),
    JPG("image/jpg");

    private final String mimeType;

    MimeTypeEnum(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
