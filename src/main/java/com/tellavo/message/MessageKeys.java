/*
 * Derives a message key by appending "_msg", so "chat" becomes "chat_msg".
 */
package com.tellavo.message;

public class MessageKeys {
    public static String toMsgKey(final String key) {
        return key + "_msg";
    }
}
