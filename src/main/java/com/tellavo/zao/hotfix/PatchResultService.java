/*
 * Receives Tinker's result for a patch apply and stops Tinker's patch process. On success it
 * deletes the raw patch file and arranges a process restart: at once if the app is in the
 * background, otherwise after the screen turns off. When BuildInfo.enabled is set it also shows a
 * toast. Every non-null result ends with the apply-result broadcast that makes PatchCheckService
 * stop; a null result returns before it, leaving that service in its patch state.
 */
package com.tellavo.zao.hotfix;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellavo.zao.broadcast.BroadcastUtils;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.hotfix.tinker.BuildInfo;
import com.tellavo.zao.hotfix.util.ScreenState;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PatchResultService extends DefaultTinkerResultService {
    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            TinkerLog.e("Tinker.ResultService", "PatchResultService received null result!!!!");
            return;
        }
        TinkerLog.i("Tinker.ResultService", "PatchResultService receive result: %s", result.toString());

        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (BuildInfo.enabled) {
            // Posted to the main looper so the toast is created on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess) {
                        Toast toast = Toast.makeText(getApplicationContext(), "patch success, please restart process",
                                Toast.LENGTH_LONG);
                        toast.show();
                        VdsAgent.showToast(toast);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "patch fail, please check reason",
                                Toast.LENGTH_LONG);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }
            });
        }

        if (result.isSuccess) {
            // After a successful apply, the file at result.rawPatchFilePath is deleted.
            File rawFile = new File(result.rawPatchFilePath);
            if (rawFile.exists()) {
                TinkerLog.i("Tinker.ResultService", "save delete raw patch file");
                SharePatchFileUtil.safeDeleteFile(rawFile);
            }

            // checkIfNeedKill comes from the Tinker base class; a false return means this patch
            // version is already loaded, so no restart is needed.
            if (checkIfNeedKill(result)) {
                if (!ZaoApp.isAppOnForeground()) {
                    TinkerLog.i("Tinker.ResultService", "it is in background, just restart process");
                    // The reset broadcast goes through the application's sendBroadcast, apart from
                    // the BroadcastUtils channel used for the apply result.
                    AppDirs.getApplication().sendBroadcast(new Intent("om.tellavo.zao.action.resetProcess"));
                } else {
                    TinkerLog.i("Tinker.ResultService", "tinker wait screen to restart process");
                    ScreenState screenState = new ScreenState(getApplicationContext(), new PatchResultService.ScreenOffListener());
                }
            } else {
                TinkerLog.i("Tinker.ResultService", "I have already install the newly patch version!");
            }
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("patchVersion", result.patchVersion);

        // Sent for both success and failure; PatchCheckService ends its cycle on either.
        sendApplyResult(result.isSuccess);
    }

    private void sendApplyResult(boolean result) {
        Intent intent = new Intent("com.tellavo.zao.action.onReceiveApplyPatchResult");
        intent.putExtra("apply_patch_result", result);
        BroadcastUtils.sendBroadcast(intent);
    }

    /**
     * Unlike the listener in PatchCheckService, it only restarts the process and does not clean
     * the patch.
     */
    static class ScreenOffListener implements ScreenState.IOnScreenOff {
        @Override
        public void onScreenOff() {
            TinkerLog.i("Tinker.ResultService", "screen off, app is background now, i can kill quietly");
            AppDirs.getApplication().sendBroadcast(new Intent("om.tellavo.zao.action.resetProcess"));
        }
    }
}
