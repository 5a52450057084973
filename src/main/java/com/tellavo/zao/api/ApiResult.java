/*
 * Response envelope that Gson fills from the keys ec, em, ecmd and data. Callers decide success
 * from code, and toString leaves out the dialog.
 */
package com.tellavo.zao.api;

import com.google.gson.annotations.SerializedName;

public class ApiResult<T> {

    @SerializedName("ec")
    private int code;
    @SerializedName("em")
    private String message;
    @SerializedName("ecmd")
    private DialogInfo dialog;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DialogInfo getDialog() {
        return dialog;
    }

    public T getData() {
        return data;
    }

    /**
     * Only 200 counts as success. A missing ec leaves code at 0, which counts as failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "APIResult{"
                + "code=" + code
                + ", message='" + message + '\''
                + ", data=" + data
                + '}';
    }
}
