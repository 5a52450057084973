/*
 * Callback contract: it receives the logged-in user on login and a bare notice on logout.
 */
package com.tellavo.zao.account;

public interface AccountListener<T extends AccountUser> {

    void onLogin(T user);

    void onLogout();

}
