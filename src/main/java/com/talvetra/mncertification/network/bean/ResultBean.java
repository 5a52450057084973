package com.talvetra.mncertification.network.bean;

/**
 * A service response: its code (10000 is success) and its payload.
 */
public class ResultBean<T extends BaseDataBean> {
    public int code;
    public T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
