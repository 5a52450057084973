/*
 * Runs runtime permission requests from a fragment without a UI, stored under a fixed tag. It
 * keeps one RequestRecord per request id and uses pendingRequestCode to allow only one ongoing
 * request at a time. startRequest removes permissions that are already granted, then either asks
 * the system straight away (mode REQUEST_CONFIRM) or shows a guide dialog first. Confirming the
 * dialog either sends the system request or, when any permission is in the "never ask again"
 * state, opens the app's settings page. System results update each permission's state, and
 * notifyResult then chooses between a follow-up dialog and finishRequest. On each resume after the
 * first, refreshDialog checks the grants again to pick up changes made in the settings page.
 */
package com.tellavo.zao.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.permission.checker.PermissionType;
import com.tellavo.zao.util.PermissionUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Invisible fragment that runs the permission requests, shows the guide dialogs and sends back
 * the results through the callbacks.
 */
public class PermissionRequestFragment extends Fragment
    implements RequestPermissionDialogFragment.DialogActionListener {

    /**
     * Because of this fixed tag, each activity holds at most one of these fragments; show and find
     * both look it up by this tag.
     */
    private static final String TAG_REQUEST =
        "com.tellavo.zao.util.fragment_permission_request";

    /**
     * Does nothing if the fragment is already added. commitNowAllowingStateLoss adds it
     * synchronously, so a find call right after this returns it, and the add does not throw after
     * the state has been saved.
     */
    public static void show(FragmentActivity activity, boolean checkNecessary) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_REQUEST);
        if (fragment == null) {
            fragment = new PermissionRequestFragment();
            Bundle bundle = new Bundle();
            // The flag is only stored when a new fragment is created; an existing fragment keeps
            // its earlier value.
            bundle.putBoolean("check necessary permission", checkNecessary);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fm.beginTransaction();
            FragmentTransaction added = transaction.add(fragment, TAG_REQUEST);
            VdsAgent.onFragmentTransactionAdd(transaction, fragment, TAG_REQUEST, added);
            added.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            checkNecessary = bundle.getBoolean("check necessary permission", false);
        }

        // No dialog exists yet at creation, so this call can only reach the checkNecessary branch
        // of refreshDialog.
        refreshDialog();
    }

    /**
     * Returns null when no fragment is registered under the tag.
     */
    public static PermissionRequestFragment find(FragmentActivity activity) {
        return (PermissionRequestFragment) activity.getSupportFragmentManager()
            .findFragmentByTag(TAG_REQUEST);
    }

    /**
     * Request modes, deciding whether a dialog is shown first and which texts it gets.
     */
    static final int REQUEST_CONFIRM = 0;
    /**
     * Rules traced through startRequest and notifyResult. CONFIRM requests at once and shows a
     * follow-up on any rejection. SETTING shows a non-cancelable guide dialog first and a
     * follow-up on any rejection. COMPLETE shows a cancelable guide dialog first and a follow-up
     * only for "never ask again". COMPLETE_GLOBAL shows a cancelable guide dialog first and never
     * a follow-up.
     */
    static final int REQUEST_SETTING = 1;
    static final int REQUEST_COMPLETE = 2;
    static final int REQUEST_COMPLETE_GLOBAL = 3;

    /**
     * rejectDialog serves only CONFIRM-mode records, and requestDialog serves every other mode.
     * Each is created lazily and then reused across requests.
     */
    private RequestPermissionDialogFragment requestDialog;
    private RejectTipDialogFragment rejectDialog;

    /**
     * Id of the request whose dialog was shown last. onConfirm reads this id, while onCancel reads
     * pendingRequestCode.
     */
    private int dialogRequestCode;

    /**
     * The host set through setResultCallback. finishRequest calls it only while a request is
     * pending.
     */
    private PermissionRequestCallback resultCallback;

    /* True: check the necessary permission when resumed
     */
    private boolean checkNecessary;

    /**
     * Records for ongoing requests, keyed by the request id.
     */
    private Map<Integer, RequestRecord> requestRecords = new LinkedHashMap<>();

    /* Auto incremental request code for unique and non-repetitive request ID
     */
    private AtomicInteger requestIdCounter = new AtomicInteger(-1);

    /* The latest ongoing request, or -1 if there is none. It also tells whether the dialog
     * should be refreshed when returning from the system settings.
     */
    private int pendingRequestCode = -1;

    /**
     * PermissionRequestActivity implements this interface and finishes itself in it.
     */
    interface PermissionRequestCallback {

        /**
         * Called when the request has finished.
         * @param requestCode Returned request code as identifier
         * @param canceled True, the user has canceled the request
         */
        void onRequestFinished(int requestCode, boolean canceled);
    }

    /**
     * The first resume is skipped since onCreate already refreshed the dialog.
     */
    private boolean firstResume = true;
    /**
     * Later resumes, such as returning from the settings page or from the system permission
     * prompt, check the grants again through refreshDialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!firstResume) {
            refreshDialog();
        } else {
            firstResume = false;
        }
    }

    /**
     * Compares each permission's current grant with its recorded state, but only while a dialog is
     * visible. A visible rejectDialog alone is enough, so pendingRequestCode can be -1 here; the
     * lookup then returns null and the request is finished. Without a visible dialog, only the
     * checkNecessary branch runs.
     */
    private void refreshDialog() {
        if ((pendingRequestCode >= 0 && requestDialog != null && requestDialog.isVisible())
            || (rejectDialog != null && rejectDialog.isVisible())) {
            RequestRecord record = requestRecords.get(pendingRequestCode);
            if (record == null) {
                finishRequest(false);
                return;
            }

            if (record.getPermissionStates() == null || record.getPermissionStates().isEmpty()) {
                finishRequest(false);
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            List<String> permit = new ArrayList<>();
            List<String> reject = new ArrayList<>();
            List<String> neverAsk = new ArrayList<>();
            boolean needNotify = false;
            // Example: a permission recorded as 2 that is now granted goes to permit and sets
            // needNotify. A permission recorded as 0 that is still denied always notifies. A
            // denied permission without a rationale goes to neverAsk and notifies unless it was
            // already 3. A denied permission with a rationale notifies unless it was already 2.
            // States are not written back here.
            for (PermissionWithState permissionWithState : record.getPermissionStates()) {
                String permissionName = permissionWithState.getName();
                boolean permissionAllowed = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    permissionName) == PackageManager.PERMISSION_GRANTED;
                if (permissionAllowed) {
                    // Notify once a permission has become granted since the last result.
                    needNotify = needNotify
                        || (permissionWithState.getState() != 1);

                    permit.add(permissionName);
                } else {
                    if (permissionWithState.getState() == 0) {
                        needNotify = true;
                        reject.add(permissionName);
                    } else if (!shouldShowRequestPermissionRationale(permissionName)) {
                        // Notify when the state has changed to "never ask again"
                        needNotify = needNotify
                            || (permissionWithState.getState() != 3);

                        neverAsk.add(permissionName);
                    } else {
                        needNotify = needNotify
                            || (permissionWithState.getState() != 2);

                        reject.add(permissionName);
                    }
                }
            }

            if (needNotify) {
                notifyResult(pendingRequestCode, permit, reject, neverAsk);
            }

            // This return means the necessary-permission check is skipped while a dialog is being
            // reconciled.
            return;
        }

        // For a fragment created with checkNecessary, each refresh without a dialog to reconcile
        // asks PermissionHelper to request permissions when its all-permissions check fails. A
        // null context means the fragment is detached.
        if (checkNecessary && !PermissionHelper.hasAllPermissions()) {
            if (getContext() != null) {
                PermissionHelper.requestPermissions();
            }
        }
    }

    /**
     * Requires a non-empty list. It returns silently when detached. It reports error code 2
     * through requestCallback when another request is still pending, and no record is made in that
     * case. For mode CONFIRM, pendingRequestCode is only set later in dispatchRequest, and only on
     * M and above.
     */
    public void startRequest(List<PermissionUtil.Permission> permissions,
                             PermissionUtil.RequestCallback requestCallback,
                             String customText, String customTextHeader,
                             int requestMode, boolean canBeCanceled) {
        if (permissions.isEmpty()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (pendingRequestCode >= 0) {
            if (requestCallback != null) {
                requestCallback.onRequestError(2,
                    context.getString(R.string.permission_last_request_not_finished));
            }
            return;
        }

        List<String> permitted = new ArrayList<>();
        List<PermissionUtil.Permission> toRequest = new ArrayList<>();

        // Null entries and entries with empty names are dropped without any report.
        for (PermissionUtil.Permission permission : permissions) {
            if (permission != null && !TextUtils.isEmpty(permission.getName())) {
                boolean permissionAllowed = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    permission.getName()) == PackageManager.PERMISSION_GRANTED;
                if (!permissionAllowed) {
                    toRequest.add(permission);
                } else {
                    permitted.add(permission.getName());
                }
            }
        }

        // When everything is already granted, the callback receives the granted names with null
        // reject and neverAsk lists. No record is created and resultCallback is not called on this
        // path.
        if (toRequest.isEmpty()) {
            if (requestCallback != null) {
                requestCallback.onRequestResult(permitted, null, null);
            }
            return;
        }

        List<PermissionWithState> permissionWithStates = new ArrayList<>();
        for (PermissionUtil.Permission permission : toRequest) {
            permissionWithStates.add(new PermissionWithState(permission));
        }

        // The record keeps customText as the default message shown while requesting, the header
        // text, the caller's cancel flag (used only for follow-up dialogs), and the mode under the
        // name requestCode.
        RequestRecord record = new RequestRecord(getLifecycle(), permissionWithStates,
            requestCallback);

        record.setDefaultText(customText);
        record.setCustomText(customTextHeader);
        record.setChecked(canBeCanceled);
        record.setRequestCode(requestMode);

        // Ids start at 0 because the counter begins at -1. The id also serves as the system
        // request code, which is how onRequestPermissionsResult finds this record.
        int requestId = requestIdCounter.incrementAndGet();
        requestRecords.put(requestId, record);

        if (requestMode == REQUEST_CONFIRM) {
            dispatchRequest(requestId);
        } else {
            // Only one request is ongoing at a time; the variable is reset when the request
            // finished.
            pendingRequestCode = requestId;
            // Cancelability of the first dialog comes from the mode alone: true for COMPLETE and
            // COMPLETE_GLOBAL, false for SETTING. The caller's flag is not used here.
            showDialog(requestId, true, requestMode == REQUEST_COMPLETE
                || requestMode == REQUEST_COMPLETE_GLOBAL);
        }
    }

    /**
     * Pairs each result with the record's states by index: the i-th state is taken to be the i-th
     * name passed to requestPermissions. Ids with no record, for example requests that have
     * already finished, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RequestRecord record = requestRecords.get(requestCode);
        if (record == null) {
            return;
        }

        List<String> permit = new ArrayList<>();
        List<String> reject = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        List<PermissionWithState> permissionWithStates = record.getPermissionStates();
        // With no states, the callback gets three empty lists. notifyResult is not reached, so the
        // record stays in place and the request does not finish here.
        if (permissionWithStates == null || permissionWithStates.isEmpty()) {
            PermissionUtil.RequestCallback callback = record.getCallback();
            if (callback != null) {
                callback.onRequestResult(permit, reject, neverAsk);
            }

            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            PermissionWithState permission = permissionWithStates.get(i);
            if (permission == null) {
                continue;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permit.add(permission.getName());
                permission.setState(1);
            } else {
                // A denial with no rationale to show is treated as "never ask again" (state 3); a
                // denial with a rationale becomes state 2.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    permission.setState(3);
                    neverAsk.add(permission.getName());
                } else {
                    permission.setState(2);
                    reject.add(permission.getName());
                }
            }
        }

        notifyResult(requestCode, permit, reject, neverAsk);
    }

    /**
     * Forwards the lists first, then decides on a follow-up dialog. Example: mode CONFIRM with one
     * rejection that has a rationale gives permitAll false and rejectSomeN false, so a
     * non-requesting dialog is shown using the caller's cancel flag. Mode COMPLETE with the same
     * lists finishes instead.
     */
    private void notifyResult(
        int requestCode,
        List<String> permit,
        List<String> reject,
        List<String> neverAsk
    ) {

        RequestRecord requestRecord = requestRecords.get(requestCode);
        if (requestRecord == null) {
            return;
        }

        PermissionUtil.RequestCallback callback = requestRecord.getCallback();
        if (callback != null) {
            callback.onRequestResult(permit, reject, neverAsk);
        }

        // A null reject list counts as everything permitted, and a null neverAsk list counts as no
        // never-ask entries.
        boolean permitAll = reject == null || reject.isEmpty();
        boolean rejectSomeN = neverAsk != null && !neverAsk.isEmpty();

        if ((requestRecord.getRequestCode() != REQUEST_COMPLETE_GLOBAL)
            && (rejectSomeN || (!permitAll && requestRecord.getRequestCode() != REQUEST_COMPLETE))) {

            showDialog(requestCode, false, requestRecord.getChecked());
        } else {
            finishRequest(false);
        }
    }

    /**
     * Below M, each permission is checked directly and set to 1 or 2, never 3, and the result is
     * sent without a never-ask list. On M and above, the request becomes pending and the system
     * prompt is shown; its answer arrives in onRequestPermissionsResult under this same id.
     */
    private void dispatchRequest(int requestCode) {
        RequestRecord record = requestRecords.get(requestCode);
        if (record == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M there is no runtime request, so just check whether each permission
            // is granted.
            List<String> permit = new ArrayList<>();
            List<String> reject = new ArrayList<>();
            List<PermissionWithState> permissionWithStates = record.getPermissionStates();
            if (permissionWithStates == null) {
                MDLog.e("request", "no permissions for request");
                return;
            }
            for (PermissionWithState permission : permissionWithStates) {
                String permissionName = permission.getName();
                boolean allow = PermissionUtil.checkPermissions(getContext(), permissionName);
                permission.setState(allow ? 1 : 2);
                if (allow) {
                    permit.add(permissionName);
                } else {
                    reject.add(permissionName);
                }
            }

            notifyResult(requestCode, permit, reject, null);
        } else {
            String[] permissionNames = record.getPermissionNames();
            // When the record yields no names, nothing is requested and pendingRequestCode is left
            // as it was.
            if (permissionNames != null) {
                pendingRequestCode = requestCode;
                requestPermissions(permissionNames, requestCode);
            }
        }
    }

    /**
     * Opens this app's details page in the system settings. The next resume runs refreshDialog,
     * which detects grants changed there.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package",
            AppDirs.getApplication().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * While requesting, the default text is returned. Otherwise, example with 3 states: 1 rejected
     * returns that permission's explanation; 3 rejected returns the display text. With 1 state and
     * 1 rejected, the explanation is returned. With no rejections, the display text is returned.
     */
    private String resolveMessage(RequestRecord requestRecord, boolean requesting) {
        String msg = null;
        if (requesting || requestRecord.getPermissionStates() == null) {
            return requestRecord.getDefaultText();
        }

        List<PermissionUtil.Permission> permissions = requestRecord.getRejectedPermissions();
        boolean rejectAll = permissions.size() == requestRecord.getPermissionStates().size();
        if (!permissions.isEmpty() && (!rejectAll || permissions.size() <= 1)) {
            msg = permissions.get(0).getExplanation();
        } else {
            msg = requestRecord.getDisplayText();
        }

        return msg;
    }

    /**
     * The button reads "open" when any state is 3 because onConfirm opens the settings page in
     * that same case. SETTING mode instead picks its text by the requesting flag. The states list
     * is not checked for null here.
     */
    private String resolveButtonText(RequestRecord requestRecord, boolean requesting) {
        String btnText = null;
        if (requestRecord.getRequestCode() == REQUEST_SETTING) {
            btnText = requesting ? getString(R.string.permission_open_with_one_key)
                : getString(R.string.permission_open);
        } else {
            PermissionWithState requestedPermission = null;
            for (PermissionWithState permission : requestRecord.getPermissionStates()) {
                if (permission.getState() == 3) {
                    requestedPermission = permission;
                    break;
                }
            }

            btnText = requestedPermission != null
                ? getString(R.string.permission_open) : getString(R.string.text_sure_dialog);
        }

        return btnText;
    }

    /**
     * Depends only on the mode; the requesting flag is not used.
     */
    private String resolveCancelText(RequestRecord requestRecord, boolean requesting) {
        String cancelText;
        cancelText = requestRecord.getRequestCode() == REQUEST_SETTING
            ? getString(R.string.permission_keep_going)
            : getString(R.string.cancel);
        return cancelText;
    }

    /**
     * Example with no rejections: in COMPLETE or COMPLETE_GLOBAL mode with exactly one state, the
     * title names that permission, or the generic title is used when its title is empty. Every
     * other case without rejections uses the generic title.
     */
    private String resolveTitle(RequestRecord requestRecord, boolean requesting) {
        String titleText = null;
        List<PermissionUtil.Permission> permissions = requestRecord.getRejectedPermissions();
        boolean singlePermission = requestRecord.getRequestCode() == REQUEST_COMPLETE
            || requestRecord.getRequestCode() == REQUEST_COMPLETE_GLOBAL;
        if (permissions == null || permissions.isEmpty()) {
            if (singlePermission && requestRecord.getPermissionStates().size() == 1) {
                PermissionUtil.Permission permission =
                    requestRecord.getPermissionStates().get(0);
                String permissionTitle = permission.getTitle();
                if (TextUtils.isEmpty(permissionTitle)) {
                    return getString(R.string.permission_request);
                }

                titleText = getString(R.string.permission_single_request, permissionTitle);
            } else {
                titleText = getString(R.string.permission_request);
            }
        } else {
            int size = permissions.size();
            // Example: 2 of 2 rejected gives the generic title, and 1 of 2 rejected gives the
            // failure title naming the first rejected permission.
            if (size > 1 && size == requestRecord.getPermissionStates().size()) {
                titleText = getString(R.string.permission_request);
            } else {
                titleText = getString(R.string.permission_request_failed, permissions.get(0).getTitle());
            }
        }

        return titleText;
    }

    /**
     * On M and above, and whenever nothing was rejected, the global settings text is used. Below
     * M, the guide text for the first rejected permission's PermissionType is used, falling back
     * to the global text when there is no type or no text.
     */
    private String resolveSettingsText(RequestRecord requestRecord, boolean requesting) {
        String settingText = null;
        List<PermissionUtil.Permission> permissions = requestRecord.getRejectedPermissions();
        PermissionUtil.Permission permission = null;
        if (permissions != null && !permissions.isEmpty()) {
            permission = permissions.get(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || permission == null) {
            settingText = getString(R.string.permission_global_go_to_setting);
        } else {
            PermissionType permissionType = PermissionType.fromPermissionName(permission.getName());
            if (permissionType != null) {
                settingText = permissionType.getGuideText();
            }
        }

        if (settingText == null) {
            settingText = getString(R.string.permission_global_go_to_setting);
        }

        return settingText;
    }

    /**
     * dialogRequestCode is set before the record lookup, so it changes even if the record is
     * missing. CONFIRM records only reach this method for follow-ups, because startRequest
     * dispatches them without a dialog. A dialog that is already added is not shown again; the
     * with calls are applied to the same instance.
     */
    private void showDialog(int requestCode, boolean requesting, boolean canBeCanceled) {
        dialogRequestCode = requestCode;
        RequestRecord requestRecord = requestRecords.get(requestCode);
        if (requestRecord == null) {
            return;
        }

        String message = resolveMessage(requestRecord, requesting);
        String titleText = resolveTitle(requestRecord, requesting);
        String buttonText = resolveButtonText(requestRecord, requesting);
        String cancelText = resolveCancelText(requestRecord, requesting);
        String tip = resolveSettingsText(requestRecord, requesting);

        if (requestRecord.getRequestCode() == REQUEST_CONFIRM) {
            if (rejectDialog == null) {
                rejectDialog = new RejectTipDialogFragment();
            }

            rejectDialog
                .withTitle(titleText)
                .withExplanation(message)
                .withConfirmText(buttonText)
                .withCancelText(cancelText)
                .withTip(tip)
                .withShowTip(!requesting)
                .withCancelable(canBeCanceled);

            if (!rejectDialog.isAdded()) {
                rejectDialog.show(getChildFragmentManager(),
                    RejectTipDialogFragment.class.getSimpleName());
            }
        } else {
            if (requestDialog == null) {
                requestDialog = new RequestPermissionDialogFragment();
            }

            requestDialog
                .withTitle(titleText)
                .withExplanation(message)
                .withConfirmText(buttonText)
                .withCancelText(cancelText)
                .withTip(tip)
                .withShowTip(!requesting)
                .withCancelable(canBeCanceled);
            if (!requestDialog.isAdded()) {
                requestDialog.show(getChildFragmentManager(),
                    RequestPermissionDialogFragment.class.getSimpleName());
            }
        }
    }

    /**
     * finishRequest resets pendingRequestCode before dismissing dialogs, so a dismissal that
     * arrives here afterwards returns at this check.
     */
    @Override
    public void onCancel() {
        if (pendingRequestCode < 0) {
            return;
        }

        RequestRecord requestRecord = requestRecords.get(pendingRequestCode);
        if (requestRecord == null) {
            return;
        }
        PermissionUtil.RequestCallback callback = requestRecord.getCallback();

        if (callback != null) {
            // Error code 0 marks a user cancel, while startRequest uses 2 when a request is
            // already pending.
            callback.onRequestError(0,
                getString(R.string.permission_canceled_by_user));
        }

        finishRequest(true);
    }

    /**
     * Works on the request whose dialog was last shown. Without a "never ask again" permission it
     * requests again through dispatchRequest. Otherwise it marks the request pending and opens the
     * settings page; refreshDialog then compares the grants on the next resume.
     */
    @Override
    public void onConfirm() {
        RequestRecord requestRecord = requestRecords.get(dialogRequestCode);
        if (requestRecord == null) {
            return;
        }

        PermissionWithState tempPermission = null;
        // The states list is not checked for null here.
        for (PermissionWithState permission : requestRecord.getPermissionStates()) {
            if (permission.getState() == 3) {
                tempPermission = permission;
                break;
            }
        }

        if (tempPermission == null) {
            dispatchRequest(dialogRequestCode);
        } else {
            pendingRequestCode = dialogRequestCode;
            openAppSettings();
        }
    }

    /**
     * The host is told before the record is removed and pendingRequestCode is reset, so
     * onRequestFinished still receives the finished id. When nothing is pending, the host is not
     * called and removing key -1 changes nothing. refreshDialog runs last and can start the
     * necessary-permission check.
     */
    private void finishRequest(boolean canceled) {
        if (pendingRequestCode >= 0 && resultCallback != null) {
            resultCallback.onRequestFinished(pendingRequestCode, canceled);
        }

        requestRecords.remove(pendingRequestCode);
        pendingRequestCode = -1;

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.dismissDialog();
        }

        if (rejectDialog != null && rejectDialog.isVisible()) {
            rejectDialog.dismissDialog();
        }

        refreshDialog();
    }

    /**
     * Without a callback, finishRequest still cleans up, but the host is never told that the
     * request finished.
     */
    void setResultCallback(PermissionRequestCallback callback) {
        this.resultCallback = callback;
    }
}
