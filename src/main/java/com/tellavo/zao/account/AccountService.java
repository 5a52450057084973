/*
 * Contract for the account backend that AccountManager forwards to: setup through init, listener
 * registration keyed by owner, saving user and credential data, logout, and getters for the
 * current session.
 */
package com.tellavo.zao.account;

import android.content.Context;

public interface AccountService<T extends AccountUser> {

    void init(Context context);

    void addAccountListener(Object owner, AccountListener<T> listener);

    void removeAccountListener(Object owner);

    void saveUser(T user);

    void setUserId(String userId);

    /**
     * The phone number is the second argument here but the first in updateCredentials.
     */
    void saveCredentials(String credentials, String phoneNum);

    void setRemember(boolean remember);

    void updateCredentials(String phoneNumber, String token);

    void updateUser(T user);

    void logout();

    <User extends AccountUser> User getCurrentUser();

    String getToken();

    String getUserId();

    String getNickname();

    String getAvatar();

    String getPhone();

    String getRefreshToken();

    boolean isLogin();

    boolean isVip();

}
