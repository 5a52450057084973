/*
 * Three verification kinds, each tied to the lowercase string that getValue returns.
 */
package com.alibaba.security.track.model;

public enum VerifyType {
    H5("h5"),
    BIO("bio"),
    TAKE_PHOTO("takephoto");

    private String value;

    VerifyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
