/*
 * Installs the core package's account manager as the service behind the shared account singleton,
 * then registers one listener with this class as its owner.
 */
package com.tellavo.zao.core;

import com.tellavo.zao.account.AccountListener;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.models.account.User;

public class AccountListenerRegistry {
    public static void register(AccountListener<User> listener) {
        AccountManager.getInstance().setService(new com.tellavo.zao.core.AccountManager());
        AccountManager.getInstance().addAccountListener(AccountListenerRegistry.class, listener);
    }
}
