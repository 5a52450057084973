package com.tellavo.zao.payment;

/**
 * Outcome of receipt polling. msg is the last server message, or null.
 */
public interface ServerCheckCallback {

  void onResult(boolean result, String msg);
}
