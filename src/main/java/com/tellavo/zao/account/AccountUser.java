/*
 * Minimal user contract: an id, a display name and an avatar.
 */
package com.tellavo.zao.account;

public interface AccountUser {

    String getUserId();

    String getName();

    String getAvatar();

}
