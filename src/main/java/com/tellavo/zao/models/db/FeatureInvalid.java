/*
 * Plain entity for one feature_invalid row: an image source path, which FeatureInvalidDao uses as
 * the table key, and a scan type holding one of the two constants, defaulting to SCAN_TYPE_ZAO.
 */
package com.tellavo.zao.models.db;

public class FeatureInvalid {

    public static final int SCAN_TYPE_ZAO = 1;

    public static final int SCAN_TYPE_MAGIC = 2;

    private String imgSourcePath;

    /** FaceScanManager records with the no-arg constructor and reads them back as type 1. */
    private int scanType = SCAN_TYPE_ZAO;

    /**
     * Nothing here limits scanType to the two constants.
     */
    public FeatureInvalid(String imgSourcePath , int scanType){
        this.imgSourcePath = imgSourcePath ;
        this.scanType = scanType;
    }

    public FeatureInvalid(){

    }

    public String getImgSourcePath() {
        return imgSourcePath;
    }

    public void setImgSourcePath(String imgSourcePath) {
        this.imgSourcePath = imgSourcePath;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }
}
