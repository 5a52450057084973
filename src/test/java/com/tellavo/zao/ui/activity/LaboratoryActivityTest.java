/*
 * Opens the laboratory screen over the launched app, taps the photo-scan switch row by its visible
 * text, and checks that the stored boolean and the row text both changed from false to true.
 */
package com.tellavo.zao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.storage.prefs.KvStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The laboratory lists its switches and stores one when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryActivityTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void switchIsStored() {
        Backend.signIn("13700000008", "Lab");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        // Started from the current activity once the main screen is up.
        LaboratoryActivity.start2(host.current());
        host.waitFor(0.5);
        assertEquals(LaboratoryActivity.class, host.current().getClass());
        assertTrue(host.texts().toString(), host.texts().toString().contains("实验室"));
        // The row is found by its full label, which includes the current value, so the tap fails
        // unless the switch starts at false.
        assertTrue(host.tap("相册扫描全部图片：false"));
        // The stored value is read straight after the tap, with no wait in between.
        assertTrue(KvStorage.getAppBoolean("key_photo_scan_all", false));
        assertTrue(host.texts().toString(), host.texts().toString().contains("相册扫描全部图片：true"));
    }
}
