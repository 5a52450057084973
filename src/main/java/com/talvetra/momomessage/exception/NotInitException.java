/*
 * Checked exception that only carries a message, which it hands to Exception's constructor.
 */
package com.talvetra.momomessage.exception;

public class NotInitException extends Exception {
    public NotInitException(String msg) {
        super(msg);
    }

}
