/*
 * Base for the response data objects, carrying the integer ec that each DataBean shown here
 * inherits.
 */
package com.talvetra.mncertification.network.bean;

public class BaseDataBean {
    public int ec;

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }
}
