package com.tellavo.zao.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.tellavo.zao.RealApplication;
import com.tellavo.zao.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's Application starts the Tinker delegate, which creates and starts ZaoApp. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void realApplicationCreatesAndStartsZaoApp() {
        RealApplication app = (RealApplication) RuntimeEnvironment.getApplication();
        assertNotNull(ApplicationDelegator.zaoApp);
        assertSame(app, ApplicationDelegator.zaoApp.getApplication());
        assertSame(app, AppDirs.getApplication());
        assertTrue(ZaoApp.isRunningInMainProcess());
        // the account service is installed: a device id is handed out before consent
        assertNotNull(AccountManager.getInstance().getRefreshToken());
    }
}
