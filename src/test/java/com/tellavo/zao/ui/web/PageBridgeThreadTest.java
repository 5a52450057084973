package com.tellavo.zao.ui.web;

import static org.junit.Assert.assertTrue;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's script asks for the file picker on the bridge's own thread: the storage permission request shows. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeThreadTest {

    @Test
    public void pickerCallFromBridgeThreadAsksPermission() throws Exception {
        Backend.signIn("13700000017", "Page");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        WebActivity.Companion.open(host.current(), System.getProperty("zao.base_url") + "/h5/eula.html");
        host.waitFor(1);
        assertTrue(host.page("openFilePickerWithOptions", "8 image 1 选一张图"));
        host.waitFor(1);
        assertTrue(host.texts().toString(), host.texts().contains("tv_title: 需要存储权限"));
    }
}
