/*
 * Stand-in for Tinker's TinkerInstaller (hot patching SDK, not served by Maven Central). Dex/so patching
 * needs the Android runtime, so this stand-in applies nothing: a received patch is answered at once with a
 * failed PatchResult delivered to the result service given at install.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;

public class TinkerInstaller {
    private static final String TAG = "Tinker.TinkerInstaller";
    private static Class<? extends AbstractResultService> resultServiceClass;

    public static void install(ApplicationLike applicationLike, Class<? extends AbstractResultService> resultService) {
        resultServiceClass = resultService;
        TinkerLog.i(TAG, "install with result service %s", resultService.getName());
    }

    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(imp);
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        TinkerLog.w(TAG, "patching is not supported on this host: %s", patchLocation);
        if (resultServiceClass == null) {
            return;
        }
        PatchResult result = new PatchResult();
        result.isSuccess = false;
        result.rawPatchFilePath = patchLocation;
        AbstractResultService.runResultService(context, result, resultServiceClass.getName());
    }

    /** Removes any applied patch; the stand-in keeps none. */
    public static void cleanPatch(Context context) {
        TinkerLog.i(TAG, "clean patch");
    }
}
