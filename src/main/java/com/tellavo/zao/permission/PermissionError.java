/*
 * Pairs an integer error code with a message; both are set once in the constructor and only read
 * through getters.
 */
package com.tellavo.zao.permission;

public final class PermissionError {

    private int code;
    private String message;

    public PermissionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
