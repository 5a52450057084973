package com.tellavo.zao.models.db;

/**
 * Entity for table "magic_scan_image": a gallery image in which the face scan found a face.
 */
public class MagicScanImage {

    private String imagePath;
    private long imageCreateTime;

    public MagicScanImage() {
    }

    public MagicScanImage(String imagePath, long imageCreateTime) {
        this.imagePath = imagePath;
        this.imageCreateTime = imageCreateTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getImageCreateTime() {
        return imageCreateTime;
    }

    public void setImageCreateTime(long imageCreateTime) {
        this.imageCreateTime = imageCreateTime;
    }
}
