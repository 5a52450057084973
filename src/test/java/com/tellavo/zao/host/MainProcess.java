package com.tellavo.zao.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

/**
 * Robolectric reports pid 0, which the app reads as "not the main process" (MDLogConfig.getCurrentProcessName),
 * so it would skip its main-process start. A device gives the app a real pid: so does the host, before the
 * Application is created.
 */
public class MainProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid(4242);
    }
}
