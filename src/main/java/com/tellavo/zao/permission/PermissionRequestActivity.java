/*
 * Reads the permissions to request from the launching intent, drops entries without a name, and
 * finishes at once if nothing valid is left or if it is being recreated from saved state.
 * Otherwise it adds the headless request fragment, registers itself with it, and starts one
 * request using the mode, texts and cancel flag taken from the extras. Results and errors are
 * posted again on the default EventBus as PermissionResult and PermissionError. The page finishes
 * when the fragment reports the request finished or when a new intent arrives.
 */
package com.tellavo.zao.permission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.PermissionUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shell activity for a permission request. It reads the requested permissions from the intent,
 * hands them to the {@link PermissionRequestFragment} and posts the results as events.
 */
public class PermissionRequestActivity extends BaseActivity implements
    PermissionRequestFragment.PermissionRequestCallback, PermissionUtil.RequestCallback {

    /**
     * Valid requested permissions keyed by name, used to check that at least one was passed.
     */
    private Map<String, PermissionUtil.Permission> permissions = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance (non-null saved state) finishes instead of starting a second
        // request.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        Intent intent  = getIntent();
        List<PermissionUtil.Permission> permissionList =
            intent.getParcelableArrayListExtra("request_permissions");
        if (permissionList == null || permissionList.isEmpty()) {
            finish();
            return;
        }

        // Null entries and entries with empty names are skipped. For a duplicate name the later
        // entry replaces the earlier one in the map but keeps the first position.
        for (PermissionUtil.Permission permission : permissionList) {
            if (permission != null && !TextUtils.isEmpty(permission.getName())) {
                permissions.put(permission.getName(), permission);
            }
        }

        if (permissions.isEmpty()) {
            finish();
            return;
        }

        // Missing extras default to not cancelable, mode 0 (REQUEST_CONFIRM) and null texts.
        boolean canBeCanceled = intent.getBooleanExtra("cancelable", false);
        int requestMode = intent.getIntExtra("request_mode", 0);
        String requestExplanation = intent.getStringExtra("request_explanation");
        String rejectExplanationHeader =
            intent.getStringExtra("request_reject_explanation");

        // The headless fragment is added first (a no-op when one is registered), then runs the request.
        PermissionRequestFragment.show(this, false);
        // If find returns null, no request starts and nothing on this path finishes the page.
        PermissionRequestFragment permissionRequestFragment =
            PermissionRequestFragment.find(this);
        if (permissionRequestFragment != null) {
            permissionRequestFragment.setResultCallback(this);
            // The activity is passed in two roles: as the fragment-wide finish callback through
            // setResultCallback, and as this request's result and error callback.
            permissionRequestFragment.startRequest(permissionList, this,
                requestExplanation, rejectExplanationHeader, requestMode, canBeCanceled);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        // Any new intent delivered to this instance is reported as a PermissionCancelException,
        // and the page closes without starting another request.
        CommonUtil.reportError(new PermissionCancelException());

        finish();
    }

    @Override
    public void onRequestResult(List<String> permit, List<String> reject, List<String> neverAsk) {
        // The lists can be null; the fragment passes null reject and never-ask lists when every
        // permission was already granted.
        EventBus.getDefault().post(
            new PermissionResult(permit, reject, neverAsk));
    }

    @Override
    public void onRequestError(int requestId, String reason) {
        EventBus.getDefault().post(
            new PermissionError(requestId, reason));
    }

    @Override
    public void onRequestFinished(int requestCode, boolean canceled) {
        // The fragment calls this from finishRequest for both completed and cancelled requests.
        finish();
    }

    private static class PermissionCancelException extends Exception {}
}
