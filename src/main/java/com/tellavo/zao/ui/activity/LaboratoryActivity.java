/*
 * A developer settings screen that shows a fixed list of actions in a RecyclerView and dispatches
 * each click by the row's int type. The actions are persisted debug toggles, account calls, QR
 * scanning, Tinker patch handling, a version dialog, a process-restart broadcast and a deliberate
 * crash. Each toggle flag is read from KvStorage once in initMenuItems and then kept in a field
 * next to its MenuItem2 row. A click flips the field, rewrites the row title, refreshes that row
 * and writes the value back. A QR scan returns through onActivityResult, which turns a matching
 * URL into a form post sent by postScanResult.
 */
package com.tellavo.zao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.hotfix.util.MultiProcessKV;
import com.tellavo.zao.http.HttpClientFactory;
import com.tellavo.zao.setting.api.SettingApi;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter.LaboratoryListAdapter;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.util.AppInfoHelper;
import com.tellavo.zao.util.DeviceInfo;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.toast.Toaster;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 实验室.
 */
public class LaboratoryActivity extends BaseToolbarActivity {
    private RecyclerView recyclerView;
    /**
     * Holds the activity itself; used for string lookup, the adapter and the layout manager.
     */
    private Context context4 = this;
    private LaboratoryListAdapter adapter;
    /**
     * Backing list handed to the adapter; its order matters because the toggle rows are refreshed
     * by index.
     */
    private List<MenuItem2> menuItems = new ArrayList<>();

    /**
     * 相册扫描
     */
    private boolean photoScanAll;
    /**
     * Kept so the click handler can rewrite this row's title in place without searching the list.
     */
    private MenuItem2 photoScanItem;
    /**
     * 每次同步面孔数据
     */
    private boolean syncFaceData;
    private MenuItem2 syncFaceDataItem;
    /**
     * 拍摄器后置摄像头
     */
    private boolean recorderBack;
    private MenuItem2 recorderBackItem;
    /**
     * 人脸验证信息输出
     */
    private boolean verifyDebugOutput;
    private MenuItem2 verifyDebugItem;

    /**
     * Starts the screen from the given activity with no extras.
     */
    public static void start2(Activity activity) {
        Intent intent = new Intent(activity, LaboratoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the video picker layout; initRecyclerView looks up its recyclerview_vidio_picker
        // list.
        setContentView(R.layout.activity_video_picker);
        initToolbar();
        setTitle(R.string.text_Laboratory);

        // The rows must exist before initRecyclerView, because the adapter is built from this
        // list.
        initMenuItems();
        initRecyclerView();
    }

    /**
     * Builds rows in display order; for the toggle rows the list index equals the type (2 to 5),
     * and the click handler relies on that when it calls notifyItemChanged with the type number.
     */
    private void initMenuItems() {
        String loginOut = context4.getString(R.string.text_login_out);

        menuItems.add(new MenuItem2(loginOut, 0));
        // Shows the current user id as the title and also carries type 0, so the click handler
        // treats it like the logout row.
        menuItems.add(new MenuItem2(AccountManager.getInstance().getUserId(), 0));

        // Defaults to false when the key is absent; case 2 writes back under the same key, so the
        // value survives restarts.
        photoScanAll = KvStorage.getAppBoolean("key_photo_scan_all", false);
        photoScanItem = new MenuItem2("相册扫描全部图片：" + photoScanAll, 2);
        menuItems.add(photoScanItem);

        syncFaceData = KvStorage.getAppBoolean("key_sync_remote_feature", false);
        syncFaceDataItem = new MenuItem2("每次同步面孔数据：" + syncFaceData, 3);
        menuItems.add(syncFaceDataItem);

        recorderBack = KvStorage.getAppBoolean("key_recorder_back", false);
        recorderBackItem = new MenuItem2("拍摄器摄像头后置：" + recorderBack, 4);
        menuItems.add(recorderBackItem);

        verifyDebugOutput = KvStorage.getAppBoolean("key_zao_verify_output_debug", false);
        verifyDebugItem = new MenuItem2("人脸验证信息输出：" + verifyDebugOutput, 5);
        menuItems.add(verifyDebugItem);

        // Type 6 requests camera permission and then starts a QR scan.
        menuItems.add(new MenuItem2("扫一扫", 6));

        // 补丁相关按钮
        menuItems.add(new MenuItem2("加载补丁", 7));
        menuItems.add(new MenuItem2("清理补丁", 8));
        menuItems.add(new MenuItem2("重置热更时戳", 9));
        // 补丁相关 end

        menuItems.add(new MenuItem2("版本信息", 10));

        // 重启进程
        menuItems.add(new MenuItem2("重启进程", 11));
        // 崩溃自己
        menuItems.add(new MenuItem2("Crash", 12));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview_vidio_picker);
        adapter = new LaboratoryListAdapter(context4, menuItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                // The clicked data is cast to int and used as the row type; anything other than an
                // Integer would throw ClassCastException here.
                int type = (int) data;
                switch (type) {
                case 0:
                    logout();
                    break;
                case 1:
                    requestDefaultSettings();
                    break;
                case 2:
                    // Each toggle case follows the same order: flip the field, show a message, set
                    // the new title, refresh the row, persist. Example: photoScanAll false, a
                    // click makes it true, the title becomes "相册扫描全部图片：true", row 2 is rebound and
                    // key_photo_scan_all is stored as true.
                    if (photoScanAll) {
                        photoScanAll = false;
                        openUrl("已关闭全部扫描");
                    } else {
                        openUrl("已开启全部扫描");
                        photoScanAll = true;
                    }
                    photoScanItem.title = "相册扫描全部图片：" + photoScanAll;
                    // Position 2 is this row's index in menuItems; the title is set first so the
                    // rebind shows the new text.
                    adapter.notifyItemChanged(2);
                    KvStorage.putAppValue("key_photo_scan_all", photoScanAll);
                    break;
                case 3:
                    if (syncFaceData) {
                        syncFaceData = false;
                        openUrl("已关闭每次同步面孔数据");
                    } else {
                        syncFaceData = true;
                        openUrl("已开启每次同步面孔数据");
                    }
                    syncFaceDataItem.title = "每次同步面孔数据：" + syncFaceData;
                    adapter.notifyItemChanged(3);
                    KvStorage.putAppValue("key_sync_remote_feature", syncFaceData);
                    break;
                case 4:
                    if (recorderBack) {
                        recorderBack = false;
                        openUrl("已关闭后置摄像头");
                    } else {
                        recorderBack = true;
                        openUrl("已开启后置摄像头");
                    }
                    recorderBackItem.title = "拍摄器摄像头后置：" + recorderBack;
                    adapter.notifyItemChanged(4);
                    KvStorage.putAppValue("key_recorder_back", recorderBack);
                    break;
                case 5:
                    if (verifyDebugOutput) {
                        verifyDebugOutput = false;
                        openUrl("已关闭人脸验证信息输出");
                    } else {
                        verifyDebugOutput = true;
                        openUrl("已开启人脸验证信息输出");
                    }
                    verifyDebugItem.title = "人脸验证信息输出：" + verifyDebugOutput;
                    adapter.notifyItemChanged(5);
                    KvStorage.putAppValue("key_zao_verify_output_debug", verifyDebugOutput);
                    break;
                case 6: {
                    String permissionCameraDes = getString(R.string.permission_camera_des);
                    String hint = AppDirs.getApplication().getString(R.string.permission_common_request_hint, permissionCameraDes);
                    PermissionUtil.Permission permission = new PermissionUtil.Permission(android.Manifest.permission.CAMERA, permissionCameraDes, hint);
                    // The scan starts only when the camera permission is granted; a denial does
                    // nothing here.
                    PermissionUtil.getInstance().requestPermission(LaboratoryActivity.this, permission, new PermissionUtil.SingleResultCallback() {
                        @Override
                        public void onResult(boolean granted, boolean shouldRationale) {
                            if (granted) {
                                // Configures a QR-only scan with camera id 0 and a beep, without
                                // saving the barcode image. The result comes back through
                                // onActivityResult.
                                IntentIntegrator qr = new IntentIntegrator(LaboratoryActivity.this);
                                qr.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                                qr.setCameraId(0);
                                qr.setBeepEnabled(true);
                                qr.setBarcodeImageEnabled(false);
                                qr.initiateScan();
                            }
                        }
                    });
                    break;
                }

                case 7:
                    Toaster.show("加载补丁");
                    // Looks for a fixed file name at the root of external storage.
                    File patchFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "patch_signed_7zip.apk");
                    if (patchFile.exists()) {
                        // Hands the patch path to Tinker; applying it is left to Tinker, and this
                        // screen reports nothing beyond the earlier toast.
                        TinkerInstaller.onReceiveUpgradePatch(AppDirs.getApplication().getApplicationContext(), patchFile.getAbsolutePath());
                    } else {
                        Toaster.show("补丁文件不存在，请把patch_signed_7zip.apk拷到sd卡根目录");
                    }
                    break;

                case 8:
                    Toaster.show("清理补丁");
                    // Asks Tinker to remove the installed patch for the application context.
                    TinkerInstaller.cleanPatch(AppDirs.getApplication().getApplicationContext());
                    break;

                case 9:
                    // Stores 0 under PATCH_LIMIT_TIME in the multi-process preferences; apply
                    // returns without waiting for the write to finish.
                    MultiProcessKV.getPreferences().edit().putLong("PATCH_LIMIT_TIME", 0).apply();
                    Toaster.show("已重置");
                    break;

                case 10:
                    // Reports whether a Tinker patch is loaded in the running process.
                    boolean isPatchSuccess = Tinker.with(AppDirs.getApplication().getApplicationContext()).isTinkerLoaded();
                    androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(LaboratoryActivity.this);
                    ad.setTitle("版本信息");
                    // The five %s slots are filled in order: patch status, external version, base
                    // version, internal version, then the explanatory text.
                    ad.setMessage(String.format("%s\n外部版本号：%s\n基础版本号：%s\n内部版本号：%s\n\n%s",
                        isPatchSuccess ? "补丁已加载" : "补丁未加载",
                        AppInfoHelper.INSTANCE.getVersionCode(),
                        AppInfoHelper.INSTANCE.getBuildCode(),
                        AppInfoHelper.INSTANCE.getAppId(),
                        "外部版本号为apk对外的版本号，渠道关心，新版发渠道版本号至少要+1，有些渠爬虫会从各渠道抓外部版本号最大的包；内部版本号为客户端和服务端做版本判断或统计的依据，线上包的内部版本号通常与外部版本号一致，公测发包内部版本号会大于外部版本号；基础版本号给指定版本推热更新的依据，"
                            + "通常等于内部版本号，如果了热更新，内部版本号会更新为补丁指定的版本号，但基础版本号不热更，仍是原内部版本号"
                    ));
                    ad.setPositiveButton("确定", null);
                    ad.show();
                    break;

                case 11:
                    // Only broadcasts this action; this screen does nothing else to restart the
                    // process.
                    AppDirs.getApplication().sendBroadcast(new Intent("om.tellavo.zao.action.resetProcess"));
                    break;

                case 12:
                    // The exception is thrown on a fresh thread, so it is uncaught there rather
                    // than inside the click handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException("别慌，这是故意让崩溃的");
                        }
                    }).start();
                    break;
                }
            }
        });
    }

    /**
     * Starts the server logout and ignores its outcome. It then starts a guest-session request,
     * clears the local account and closes the screen, without waiting for either network call.
     */
    private void logout() {
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).logout(), new ApiResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
            }

            @Override
            public void onResult(ApiResult<JsonObject> result) {
                // The success flag is read and discarded; calling super keeps the base class's
                // handling of the result.
                result.isSuccess();
                super.onResult(result);
            }
        });

        // The guest request is started before the local logout; its callback stores the new
        // credentials later, whenever it arrives.
        refreshGuestSession();
        AccountManager.getInstance().logout();

        finish();
    }

    private void requestDefaultSettings() {
        // Sends "0" to setTaskFinished; both success and failure are ignored.
        ApiClient.subscribe(ApiClient.createService(SettingApi.class).setTaskFinished("0"), new ApiResultCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonObject) {
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
            }

            @Override
            public void onResult(ApiResult<JsonElement> result) {
                result.isSuccess();
                super.onResult(result);
            }

        });
    }

    private void refreshGuestSession() {
        // Sends the install time; on success the response must hold string fields guestid and
        // session, which replace the stored credentials.
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).loginIndex(AppInfoHelper.INSTANCE.getInstallTime()), new ApiResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                String guestId = data.get("guestid").getAsString();
                String session = data.get("session").getAsString();
                AccountManager.getInstance().updateCredentials(guestId, session);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that did not come from
        // IntentIntegrator, and those fall through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled or read nothing.
            if (result.getContents() == null) {
                Toaster.show("扫码失败");
            } else {
                String content = result.getContents();
                // Only content under the API base URL is handled; any other scanned text is
                // silently ignored.
                if (content.startsWith(ApiClient.getBaseUrl() + "/")) {
                    Uri uri = Uri.parse(content);
                    Map<String, String> params = new HashMap<>();
                    Set<String> keys = uri.getQueryParameterNames();
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        // Query entries with an empty key or value are dropped.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            params.put(key, value);
                        }
                    }
                    // These are put after the scanned entries, so they replace any scanned values
                    // with the same names.
                    params.put("uid", AccountManager.getInstance().getRefreshToken());
                    params.put("name", DeviceInfo.INSTANCE.getManufacturer() + " " + DeviceInfo.INSTANCE.getModel());
                    // dname is added only when the current user id is non-empty.
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getUserId())) {
                        params.put("dname", AccountManager.getInstance().getCurrentUser().getUserId());
                    }
                    // The query string is dropped because its values now travel in the form body.
                    // Example: "<base>/a/b?k=1&e=" posts to "<base>/a/b" with k=1, uid, name and,
                    // when present, dname.
                    String url = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
                    postScanResult(url, params);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created on the first scan post and reused for later ones.
     */
    private OkHttpClient httpClient;

    private void postScanResult(final String url, Map<String, String> params) {
        if (httpClient == null) {
            httpClient = HttpClientFactory.newClientBuilder().build();
        }
        OkHttpClient client = httpClient;
        FormBody.Builder builder = new FormBody.Builder();
        // A null map yields an empty form body.
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        String userAgent = AccountManager.getInstance().getPhone();
        // Replaces the default User-Agent header with the account's phone value.
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent", userAgent).post(builder.build()).build();
        // enqueue runs the request asynchronously, and OkHttp delivers the callbacks on its own
        // worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MDLog.e("ZAO_AD", "Scan QR onFailure : [%s]", url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = null;
                if (response != null) {
                    body = response.body();
                }
                String rsp = null;
                try {
                    String r = new String(body.bytes());
                    rsp = body != null ? r : null;
                    MDLog.i("ZAO_AD", "Scan QR onResponse : [%s] <-- %s", url, rsp);
                    // The body is parsed as JSON; a non-empty "em" field is shown as a toast, and
                    // any read or parse error is only logged.
                    JSONObject jsonObject = new JSONObject(rsp);
                    String em = jsonObject.optString("em");
                    if (!TextUtils.isEmpty(em)) {
                        Toaster.show(em);
                    }
                } catch (Exception e) {
                    MDLog.printErrStackTrace("ZAO_AD", e);
                }

            }
        });
    }

    /**
     * List row model; title is changed in place by the toggles, and type is the code passed to the
     * click switch.
     */
    public class MenuItem2 {
        public String title;
        public int type;

        public MenuItem2(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }
}
