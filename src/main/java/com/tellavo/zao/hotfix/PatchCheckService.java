/*
 * Runs the hotfix cycle as a started service driven by one state machine. It makes a throttled
 * server check, then either downloads a patch, verifies its signature and hands it to Tinker, or
 * cleans the installed patch. Every transition goes through the synchronized switchState, which
 * runs the step for the new state at once and stops the service on idle; steps running on worker
 * threads call back into it when they finish. The check result and the patch file are fields
 * shared by those steps. The cycle ends when the apply-result broadcast reaches
 * ApplyPatchResultReceiver or when a step fails.
 */
package com.tellavo.zao.hotfix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.broadcast.BroadcastUtils;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.hotfix.util.MultiProcessKV;
import com.tellavo.zao.hotfix.util.RSA;
import com.tellavo.zao.hotfix.util.SHA1;
import com.tellavo.zao.hotfix.util.ScreenState;
import com.tellavo.zao.http.HttpClientFactory;
import com.tellavo.zao.http.SessionInterceptor;
import com.tellavo.zao.ui.splash.cache.AdDownloader;
import com.tellavo.zao.util.AppInfoHelper;
import com.tellavo.zao.util.FileUtils;
import com.tellavo.zao.util.Md5Utils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.Scheduler;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PatchCheckService extends Service {
    /**
     * Wall-clock millis of the last check started. It is persisted under PATCH_LIMIT_TIME only
     * once a patch file is on disk, and reset to 0 after a clean.
     */
    private long lastCheckTime = 0;
    private PatchCheckTask checkTask;
    private CheckResult checkResult;
    private ApplyPatchResultReceiver patchResultReceiver;
    /**
     * Volatile because worker threads change it while onStartCommand reads it on the main thread.
     */
    private volatile State state = State.idle;
    private File patchFile;

    /**
     * Ends the cycle whenever an apply result is broadcast, whatever success flag it carries; the
     * weak reference lets the service be collected while the receiver is still registered.
     */
    public static class ApplyPatchResultReceiver extends BroadcastReceiver {

        public WeakReference<PatchCheckService> serviceRef;

        public ApplyPatchResultReceiver(PatchCheckService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            PatchCheckService service = serviceRef.get();
            if (service != null) {
                service.switchState(State.idle);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (null == patchResultReceiver) {
            patchResultReceiver = new ApplyPatchResultReceiver(this);
        }
        // Must be registered before applyPatch runs, since only this broadcast moves the state
        // from patch back to idle.
        BroadcastUtils.registerActions(patchResultReceiver, "com.tellavo.zao.action.onReceiveApplyPatchResult");

        // Restores the persisted throttle time, keeping the in-memory 0 when nothing was stored.
        lastCheckTime = MultiProcessKV.getPreferences().getLong("PATCH_LIMIT_TIME", lastCheckTime);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        MDLog.i("PatchService", "onStartCommand");

        try {
            boolean debug = false;
            // A null intent, as when the system restarts the sticky service after its process was
            // killed, skips the extras and goes straight to the idle check.
            if (null != intent) {
                try {
                    debug = intent.getBooleanExtra("out_patch", false);
                    String action = intent.getStringExtra("action");
                    // An externally supplied patch file is verified directly instead of being checked online
                    if (debug) {
                        if ("patch".equals(action)) {
                            String patchFilePath = intent.getStringExtra("patch_file");
                            String patchSign = intent.getStringExtra("patch_sign");
                            int baseVersion = intent.getIntExtra("base_version", 0);
                            int patchVersion = intent.getIntExtra("patch_version", 0);
                            MDLog.i("PatchService",
                                    "debug patch : patch_file=" + patchFilePath
                                            + ", patch_sign=" + patchSign
                                            + ", base_version=" + baseVersion
                                            + ", patch_version=" + patchVersion);
                            if (null != patchFilePath && null != patchSign) {
                                // Calls verifyPatch directly rather than through switchState, so
                                // the state stays idle and checkResult stays null; a valid file
                                // then reaches applyPatch through its null-checkResult branch.
                                patchFile = new File(patchFilePath);
                                verifyPatch(patchFile, patchSign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVl7RSe3IiaSjhyCQzxZLbsBv4OAogEQMYz/FR28eFkNStxFCWn4H063ava2518kuTqh+KCqTwB+5ZAGhnwjUGiM1kgLsMFHwczyxeqYLUYQ1/nZMYuRax5NHUOcryueKu4Q00oHpDca5LPFZUFrL0KVPsgygrMs2S3K3a9nvZQwIDAQAB");
                            }
                        }
                    }
                } catch (Throwable t) {
                    MDLog.printErrStackTrace("PatchService", t);
                }
            }

            // A debug start never triggers the online check, and a start during a running cycle
            // leaves that cycle alone.
            if (!debug && State.idle == state) {
                switchState(State.check);
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("PatchService", e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MDLog.i("PatchService", "onDestroy");

        // Cancels the check task, which was queued with this hashCode as its tag.
        AsyncTaskUtils.cancelTasksByTag(hashCode());

        if (null != patchResultReceiver) {
            BroadcastUtils.unregisterReceiver(patchResultReceiver);
        }
    }

    private void checkPatch() {
        if (null == checkTask) {
            checkTask = new PatchCheckTask();
        }

        // Taking the absolute difference still throttles after the clock has moved backwards.
        // Example: with the default period of 300000 ms and a last check 120000 ms ago, delta is
        // below the limit, so the service goes idle and stops.
        long delta = Math.abs(System.currentTimeMillis() - lastCheckTime);
        long limitTime = MultiProcessKV.getPreferences().getLong("KEY_CHECK_PATCH_PERIOD", 5 * 60 * 1000);
        if (delta > limitTime) {
            // Stamped before the request runs, so a failed request still counts toward the
            // throttle for this service instance.
            lastCheckTime = System.currentTimeMillis();
            AsyncTaskUtils.execute(2, hashCode(), checkTask);
        } else {
            switchState(State.idle);
        }
    }

    private void downloadPatch(final PatchInfo patchInfo) {
        MDLog.i("PatchService", "downloadPatch : patchInfo=" + (null == patchInfo ? null : patchInfo.toString()));
        Scheduler.execute(2, new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread, and every outcome ends in switchState, to either verify
                // or idle.
                File hotfixDir = new File(AppDirs.getApplication().getFilesDir(), "hotfix");
                if (!hotfixDir.exists())
                    hotfixDir.mkdirs();

                // The name joins base version, patch version and the MD5 of the URL, such as
                // 120_3_ followed by the hash, so a file already downloaded for the same patch is
                // reused without a network call.
                String patchName = String.format("%s_%s_%s", patchInfo.baseVersion, patchInfo.patchVersion, Md5Utils.md5(patchInfo.patchUrl));
                File patch = new File(hotfixDir, patchName);
                if (patch.exists()) {
                    patchFile = patch;
                    switchState(State.verify);
                    MultiProcessKV.getPreferences().edit().putLong("PATCH_LIMIT_TIME", lastCheckTime).apply();
                } else {
                    // Downloads under a temporary name that carries a seconds timestamp and copies
                    // to the final name only after success, so the final name appears only for
                    // downloads reported successful.
                    String tmpFileName = "dl_" + Md5Utils.md5(patchInfo.patchUrl) + "_" + System.currentTimeMillis() / 1000;
                    File tmpFile = new File(hotfixDir, tmpFileName);
                    boolean isSuccess = AdDownloader.getInstance().downloadFile(tmpFile.getPath(), patchInfo.patchUrl);
                    if (isSuccess) {
                        MultiProcessKV.getPreferences().edit().putLong("PATCH_LIMIT_TIME", lastCheckTime).apply();
                        try {
                            FileUtils.copyFile(tmpFile, patch);
                            tmpFile.delete();
                            patchFile = patch;
                            switchState(State.verify);
                        } catch (IOException e) {
                            MDLog.printErrStackTrace("PatchService", e);
                            tmpFile.delete();
                            switchState(State.idle);
                        }
                    } else {
                        tmpFile.delete();
                        switchState(State.idle);
                    }
                }
            }
        });
    }

    private void verifyPatch(File patchFile, String patchSign, String publicKey) {
        MDLog.i("PatchService", "verifyPatch : patch_file=" + (null == patchFile ? null : patchFile.getAbsolutePath()) + ", patch_sign=" + patchSign);
        // The signature is checked against the file's SHA-1 text; an empty digest skips RSA and
        // counts as invalid, as does any exception thrown by the check.
        String sha1 = SHA1.computeSha1(patchFile);
        boolean isValid = false;
        if (!TextUtils.isEmpty(sha1)) {
            try {
                isValid = RSA.verifySignature(sha1, patchSign, publicKey, "UTF-8");
            } catch (Exception e) {
                MDLog.printErrStackTrace("PatchService", e);
            }
        }
        MDLog.i("PatchService", "verify patch result : " + isValid);
        if (isValid) {
            switchState(State.patch);
        } else {
            // A file that fails verification is deleted, so the next cycle downloads it again
            // instead of reusing it.
            switchState(State.idle);
            patchFile.delete();
        }
    }

    private void cleanPatch(int baseVersion, int patchVersion) {
        MDLog.i("PatchService", "cleanPatch : baseVersion=" + baseVersion + ", patchVersion=" + patchVersion);
        // Cleaning runs only when both values match the running app; either way the cycle ends in
        // idle.
        if (AppInfoHelper.INSTANCE.getBuildCode() == baseVersion && AppInfoHelper.INSTANCE.getAppId() == patchVersion) {
            MDLog.i("PatchService", "it is in background, just restart process");
            try {
                TinkerInstaller.cleanPatch(AppDirs.getApplication().getApplicationContext());
                // Resetting the throttle to 0 lets the next start check at once.
                MultiProcessKV.getPreferences().edit().putLong("PATCH_LIMIT_TIME", 0).apply();

                // ScreenOffListener repeats the cleanPatch call, resets the throttle and sends the
                // process-reset broadcast.
                ScreenState screenState = new ScreenState(getApplicationContext(), new ScreenOffListener());
            } catch (Exception e) {
                MDLog.printErrStackTrace("PatchService", e);
            }
        }
        switchState(State.idle);
    }

    private void applyPatch(String patchFilePath) {
        MDLog.i("PatchService", "applyPatch : patchLocation=" + patchFilePath);
        // Applies an externally supplied patch directly, or a checked patch only when the running
        // build matches its baseVersion. Otherwise nothing is applied and the state stays at patch.
        if (null == checkResult || AppInfoHelper.INSTANCE.getBuildCode() == checkResult.patchInfo.baseVersion) {
            try {
                TinkerInstaller.onReceiveUpgradePatch(this, patchFilePath);
            } catch (Exception e) {
                MDLog.printErrStackTrace("PatchService", e);
            }
        }
    }

    /**
     * Synchronized and re-entrant: steps that finish synchronously, such as verify leading to
     * patch, call back in on the same thread while the lock is held. Every state except check is
     * entered unconditionally, and download, clean and verify read checkResult.patchInfo, so they
     * need a parsed check result; verify also needs patchFile to be set.
     */
    private synchronized void switchState(State state) {
        MDLog.i("PatchService", "switchState : state=" + state);
        // check is accepted only from idle, which stops repeated starts from running two checks at
        // once.
        if (State.check == state) {
            if (this.state == State.idle) {
                this.state = state;
                checkPatch();
            }
        } else if (State.download == state) {
            this.state = state;
            downloadPatch(checkResult.patchInfo);
        } else if (State.clean == state) {
            this.state = state;
            cleanPatch(checkResult.patchInfo.baseVersion, checkResult.patchInfo.patchVersion);
        } else if (State.verify == state) {
            this.state = state;
            verifyPatch(patchFile, checkResult.patchInfo.patchSign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVl7RSe3IiaSjhyCQzxZLbsBv4OAogEQMYz/FR28eFkNStxFCWn4H063ava2518kuTqh+KCqTwB+5ZAGhnwjUGiM1kgLsMFHwczyxeqYLUYQ1/nZMYuRax5NHUOcryueKu4Q00oHpDca5LPFZUFrL0KVPsgygrMs2S3K3a9nvZQwIDAQAB");
        } else if (State.patch == state) {
            this.state = state;
            // Nothing follows applyPatch here; the state leaves patch only when the result
            // broadcast arrives.
            applyPatch(patchFile.getAbsolutePath());
        } else if (State.idle == state) {
            this.state = state;
            MDLog.i("PatchService", "stop PatchService");
            stopSelf();
        }
    }

    /**
     * The request and parsing run in doInBackground, and the parsed result or the error is then
     * routed to the next state.
     */
    class PatchCheckTask extends AsyncTaskUtils.AsyncTaskBase {
        @Override
        protected Object doInBackground(Object[] params) throws Exception {
            return runCheck(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((CheckResult) result);
        }

        protected CheckResult runCheck(Object... params) throws Exception {
            Map<String, String> body = new HashMap<>();
            body.put("base_version", String.valueOf(AppInfoHelper.INSTANCE.getBuildCode()));
            String response = postForm(true, ApiClient.getBaseUrl() + "/v1/config/hotfix/check", body);
            JSONObject result = new JSONObject(response);
            JSONObject data = result.getJSONObject("data");
            return CheckResult.parse(data);
        }

        /**
         * Stores the result before switching, since download, clean and verify all read
         * checkResult.
         */
        protected void handleResult(CheckResult result) {
            super.onPostExecute(result);
            checkResult = result;
            if (CheckResult.Action.patch == checkResult.action) {
                switchState(State.download);
            } else if (CheckResult.Action.clean == checkResult.action) {
                switchState(State.clean);
            } else if (CheckResult.Action.none == checkResult.action) {
                switchState(State.idle);
            }
        }

        @Override
        protected void onError(Exception e) {
            switchState(State.idle);
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            switchState(State.idle);
        }
    }

    /**
     * Holds no reference to the service, so it can run after the service has stopped.
     */
    public static class ScreenOffListener implements ScreenState.IOnScreenOff {
        @Override
        public void onScreenOff() {
            MDLog.i("PatchService", "screen off, app is background now, i can clean patch and kill quietly");
            try {
                TinkerInstaller.cleanPatch(AppDirs.getApplication());
                MultiProcessKV.getPreferences().edit().putLong("PATCH_LIMIT_TIME", 0).apply();

                AppDirs.getApplication().sendBroadcast(new Intent("om.tellavo.zao.action.resetProcess"));
            } catch (Exception e) {
                MDLog.printErrStackTrace("PatchService", e);
            }
        }
    }

    public enum State {
        idle,
        check,
        download,
        verify,
        patch,
        clean
    }

    /**
     * Created lazily and shared by all instances; interceptedClient adds SessionInterceptor for
     * requests made with useAccessKey.
     */
    private static OkHttpClient plainClient;
    private static OkHttpClient interceptedClient;

    private static String postForm(boolean useAccessKey, String url, Map<String, String> data) throws IOException {
        OkHttpClient client;
        if (useAccessKey) {
            if (null == interceptedClient) {
                OkHttpClient.Builder builder = HttpClientFactory.newClientBuilder();
                builder.addInterceptor(new SessionInterceptor());
                interceptedClient = builder.build();
            }
            client = interceptedClient;
        } else {
            if (null == plainClient) {
                OkHttpClient.Builder builder = HttpClientFactory.newClientBuilder();
                plainClient = builder.build();
            }
            client = plainClient;
        }

        FormBody.Builder builder = new FormBody.Builder();
        if (null != data) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // The User-Agent header is replaced with the account's phone value from AccountManager.
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AccountManager.getInstance().getPhone())
                .post(builder.build()).build();
        Response response = client.newCall(request).execute();
        // Reads the whole body as a string whatever the HTTP status; a body that is not JSON then
        // fails in the JSONObject constructor in runCheck.
        return response.body().string();
    }

}
