/*
 * Base class with one empty handler per send state, so subclasses override only the states they
 * need. Each handler gets the factory-built message, which is null when no factory is set, plus
 * the raw key, state, code and text.
 */
package com.tellavo.message;

import com.talvetra.momomessage.message.IMomMessage;

public class SendStateCallback {

    public void onSent(final IMomMessage message, final String key, final int state, final int code, final String msg) {
    }


    public void onSending(final IMomMessage message, final String key, final int state, final int code, final String msg) {
    }


    public void onFailed(final IMomMessage message, final String key, final int state, final int code, final String msg) {
    }


    public void onRetry(final IMomMessage message, final String key, final int state, final int code, final String msg) {
    }
}
