/*
 * Process-wide facade that forwards every AccountService call to a delegate installed with
 * setService. While the delegate is null, each call is a no-op: void methods return at once,
 * object getters return null, and isLogin and isVip return false. Nothing is queued. Any init,
 * listener registration or saveUser issued before setService is lost and must be repeated, so
 * setService has to come first.
 */
package com.tellavo.zao.account;

import android.content.Context;

import com.galravan.mdlog.MDLog;

public class AccountManager<T extends AccountUser> implements AccountService<T> {

    /**
     * Eagerly created raw-typed singleton. getInstance and instance both return this same object,
     * so the instance does not fix the type parameter T.
     */
    private static final AccountManager instance = new AccountManager();
    /**
     * Delegate that receives every forwarded call. It is null until setService, and replacing it
     * does not move listeners registered with the old delegate.
     */
    private AccountService service;

    private AccountManager() {

    }

    /**
     * The single shared instance.
     */
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Alias of getInstance that returns the same object.
     */
    public static AccountManager instance() {
        return instance;
    }

    /**
     * Accepts null, which puts every method back into its no-op fallback.
     */
    public void setService(AccountService service) {
        this.service = service;
    }

    @Override
    public void addAccountListener(Object owner, AccountListener<T> listener) {
        if (service == null) {
            return;
        }

        service.addAccountListener(owner, listener);
    }

    @Override
    public void removeAccountListener(Object owner) {
        if (service == null) {
            return;
        }

        service.removeAccountListener(owner);
    }

    @Override
    public void saveUser(T user) {
        if (service == null) {
            return;
        }

        service.saveUser(user);
    }

    @Override
    public void logout() {
        if (service == null) {
            return;
        }

        service.logout();
    }

    @Override
    public void setRemember(boolean remember) {
        if (service == null) {
            return;
        }

        service.setRemember(remember);
    }

    @Override
    public void updateUser(T user) {
        if (service == null) {
            return;
        }

        service.updateUser(user);
    }

    @Override
    public void saveCredentials(String credentials, String phoneNum) {
        if (service == null) {
            return;
        }

        service.saveCredentials(credentials, phoneNum);
    }

    @Override
    public <User extends AccountUser> User getCurrentUser() {
        if (service == null) {
            return null;
        }

        // The cast to the caller-chosen User type is unchecked. A ClassCastException caught here
        // is logged with its stack trace under the ZAO-ACCOUNT tag and yields null, the same
        // result as having no delegate.
        try {
            return (User) service.getCurrentUser();
        } catch (ClassCastException e) {
            MDLog.printErrStackTrace("ZAO-ACCOUNT", e);
        }

        return null;
    }

    @Override
    public void setUserId(String userId) {
        if (service == null) {
            return;
        }

        service.setUserId(userId);
    }

    @Override
    public String getToken() {
        if (service == null) {
            return null;
        }

        return service.getToken();
    }

    @Override
    public String getUserId() {
        if (service == null) {
            return null;
        }

        return service.getUserId();
    }

    @Override
    public String getNickname() {
        if (service == null) {
            return null;
        }

        return service.getNickname();
    }

    @Override
    public String getAvatar() {
        if (service == null) {
            return null;
        }

        return service.getAvatar();
    }

    @Override
    public boolean isLogin() {
        // Without a delegate the user counts as logged out and non-VIP, so callers can gate on
        // isLogin without a null check.
        if (service == null) {
            return false;
        }

        return service.isLogin();
    }

    @Override
    public boolean isVip() {
        if (service == null) {
            return false;
        }

        return service.isVip();
    }

    @Override
    public void updateCredentials(String phoneNumber, String token) {
        if (service == null) {
            return;
        }

        service.updateCredentials(phoneNumber, token);
    }

    @Override
    public String getPhone() {
        if (service == null) {
            return null;
        }

        return service.getPhone();
    }

    @Override
    public void init(Context context) {
        if (service == null) {
            return;
        }

        service.init(context);
    }

    @Override
    public String getRefreshToken() {
        if (service == null) {
            return null;
        }

        return service.getRefreshToken();
    }

}
