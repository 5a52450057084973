/*
 * Code and message pair that TrackEvent stores as an event's result; defaults are code 0 and an
 * empty message.
 */
package com.alibaba.security.track.model;

public class VerifyResult2 extends BaseResult {
    public int code;
    public String message;

    public VerifyResult2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public VerifyResult2() {
        this.code = 0;
        this.message = "";
    }
}
