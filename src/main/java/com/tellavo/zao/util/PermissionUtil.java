/*
 * Checks Android runtime permissions and runs permission requests, reporting outcomes through
 * callbacks. startRequest answers at once when nothing is missing. Otherwise it hands off to a
 * PermissionRequestFragment found on a BaseActivity, or starts a request activity and parks the
 * callback in the static pendingCallback. The singleton registers on the default EventBus when it
 * is built, and its onEvent methods pass PermissionResult and PermissionError events, on the main
 * thread, to the pending callback. ListPermissionCallback and SinglePermissionCallback reduce the
 * three-list result to simpler answers.
 */
package com.tellavo.zao.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tellavo.zao.R;
import com.tellavo.zao.core.activity.ActivityTracker;
import com.tellavo.zao.permission.NecessaryPermissionRequestActivity;
import com.tellavo.zao.permission.PermissionError;
import com.tellavo.zao.permission.PermissionRequestActivity;
import com.tellavo.zao.permission.PermissionRequestFragment;
import com.tellavo.zao.permission.PermissionResult;
import com.tellavo.zao.permission.checker.PermissionType;
import com.tellavo.zao.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionUtil {

    /**
     * Read only below API 23; when true, grants there are checked through PermissionType instead
     * of assumed.
     */
    private static boolean useOpsCheck;
    /**
     * Held weakly, so the result events reach the callback only while something else still
     * references it. Each activity-based request replaces it, and the fragment path never sets it.
     */
    private static WeakReference<RequestCallback> pendingCallback;

    /**
     * Because registration happens here, the result events are received only after getInstance has
     * been called once.
     */
    private PermissionUtil() {
        EventBus.getDefault()
            .register(this);
    }

    /**
     * The holder class is initialized on the first call, which creates the single instance and its
     * EventBus registration lazily under the JVM's class-init locking.
     */
    public static PermissionUtil getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean hasAllPermissions(Context context, List<Permission> permissions) {
        // Null or empty input, or a list of only nulls, counts as all granted; duplicate names are
        // checked once.
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }

        List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            if (permission == null) {
                continue;
            }

            String name = permission.getName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }

        if (names.isEmpty()) {
            return true;
        }

        String[] permissionArray = new String[names.size()];
        for (int i = 0; i < names.size(); ++i) {
            permissionArray[i] = names.get(i);
        }

        return checkPermissions(context, permissionArray);
    }

    public static boolean checkPermissions(Context context, String... permissions) {
        // An empty argument list counts as granted.
        if (permissions.length <= 0) {
            return true;
        }

        // Before API 23 permissions are granted at install, so the answer is true unless
        // useOpsCheck asks PermissionType; names it does not know are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (useOpsCheck) {
                for (String permission : permissions) {
                    PermissionType local = PermissionType.fromPermissionName(permission);
                    if ((local != null) && !local.isGranted(context)) {
                        return false;
                    }
                }
            }

            return true;
        }

        for (String permission : permissions) {
            // Any result other than 0 (PERMISSION_GRANTED) counts as missing, and the first such
            // result ends the check.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    public synchronized void requestPermissions(Context context,
                                                List<Permission> permissions,
                                                String explanation,
                                                boolean cancellable,
                                                final RequestCallback callback) {
        // cancellable selects request mode 2, otherwise mode 3; the panel flag is on and the
        // request is not marked necessary.
        startRequest(context, permissions, callback, explanation, null, cancellable ? 2 : 3, true, false);
    }

    public synchronized void requestPermission(Context context,
                                               Permission permission,
                                               final SingleResultCallback callback) {
        List<Permission> permissions = new ArrayList<>();
        permissions.add(permission);
        // Wraps the single-answer callback and uses the permission's own explanation as the
        // message.
        startRequest(context, permissions, new SinglePermissionCallback(permission.getName(), callback), permission.explanation, null,
            2, true, false);
    }

    public synchronized void requestPermissionsWithExplanation(Context context,
                                                               List<Permission> permissions,
                                                               final ListResultCallback callback) {
        // Removes already granted permissions from the caller's list, so the list must support
        // Iterator.remove and is changed after the call.
        Iterator<Permission> it = permissions.iterator();
        while (it.hasNext()) {
            if (checkPermissions(context, it.next().getName())) {
                it.remove();
            }
        }

        if (permissions.isEmpty()) {
            // When nothing is left to ask, an empty list is reported as all granted and not
            // cancelled.
            if (callback != null) {
                callback.onResult(new ArrayList<String>(), true, false);
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < permissions.size(); ++i) {
            Permission permission = permissions.get(i);

            if (i > 0) {
                sb.append("\n");
            }
            sb.append(permission.explanation);
        }

        // The adapter keeps this trimmed list, so allGranted later compares against only the
        // permissions that were still missing here.
        startRequest(context, permissions, new ListPermissionCallback(permissions, callback), sb.toString(), null,
            2, true, false);
    }

    @SuppressWarnings("WeakerAccess")
    public synchronized void startRequest(Context context,
                                          List<Permission> permissions,
                                          final RequestCallback callback,
                                          String explanation,
                                          String rejectExplanation,
                                          int requestMode,
                                          boolean requestPanel,
                                          boolean necessary) {
        // A null context throws NullPointerException before any callback is used.
        Objects.requireNonNull(context);

        // A request activity already in front means an earlier request is still open, so this one
        // fails at once with code 2 instead of waiting.
        if (ActivityTracker.getCurrentActivity() instanceof PermissionRequestActivity) {
            if (callback != null) {
                callback.onRequestError(2, context.getString(R.string.permission_last_request_not_finished));
            }

            return;
        }

        if (permissions == null || permissions.isEmpty()) {
            if (callback != null) {
                callback.onRequestError(3, context.getString(R.string.permission_request_empty));
            }

            return;
        }

        List<String> granted = new ArrayList<>();
        ArrayList<Permission> requestPermissions = new ArrayList<>();

        for (Permission permission : permissions) {
            // Entries that are null or have an empty name are dropped silently; the rest are split
            // by their current grant state.
            if (permission != null && !TextUtils.isEmpty(permission.name)) {
                if (ContextCompat.checkSelfPermission(context, permission.getName()) != 0) {
                    requestPermissions.add(permission);
                } else {
                    granted.add(permission.getName());
                }
            }
        }

        // When everything is already granted, the granted names are reported with null denied and
        // neverAsk lists and no UI is opened.
        if (requestPermissions.isEmpty()) {
            if (callback != null) {
                callback.onRequestResult(granted, null, null);
            }

            return;
        }

        // For a non-necessary request from a BaseActivity that hosts the fragment, the callback
        // goes to the fragment along with the full permissions list, not just the missing ones.
        if (!necessary) {
            if (context instanceof BaseActivity) {
                PermissionRequestFragment fragment = PermissionRequestFragment.find((BaseActivity) context);
                if (fragment != null) {
                    fragment.startRequest(permissions, callback, explanation, rejectExplanation, requestMode, requestPanel);
                    return;
                }
            }
        }

        // Set before the activity starts so the result events that arrive later can find it.
        pendingCallback = new WeakReference<>(callback);

        // necessary selects the other activity class; only the permissions still missing travel in
        // the extras, which is why Permission is Parcelable.
        Intent intent = new Intent(context.getApplicationContext(), necessary ?
            NecessaryPermissionRequestActivity.class : PermissionRequestActivity.class);
        intent.putExtra("request_mode", requestMode);
        intent.putExtra("request_explanation", explanation);
        intent.putExtra("request_reject_explanation", rejectExplanation);
        intent.putParcelableArrayListExtra("request_permissions", requestPermissions);
        intent.putExtra("cancelable", requestPanel);

        // The application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext()
            .startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionResult event) {
        // Events that arrive with no pending callback, or with one already collected, are dropped.
        if (pendingCallback == null) {
            return;
        }

        RequestCallback callback = pendingCallback.get();
        if (callback == null) {
            return;
        }

        callback.onRequestResult(event.getGranted(), event.getDenied(), event.getNeverAsk());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionError event) {
        if (pendingCallback == null) {
            return;
        }

        RequestCallback callback = pendingCallback.get();
        if (callback == null) {
            return;
        }

        callback.onRequestError(event.getCode(), event.getMessage());
    }


    private static final class InstanceHolder {

        private static final PermissionUtil instance = new PermissionUtil();
    }

    public interface ListResultCallback {

        /**
         * Here permissions holds the granted names, and cancelled is true only after a request
         * error.
         */
        void onResult(List<String> permissions, boolean allGranted, boolean cancelled);
    }

    public interface SingleResultCallback {

        void onResult(boolean granted, boolean cancelled);
    }

    public interface RequestCallback {

        /**
         * On the early all-granted path denied and neverAsk are null, so implementations must
         * accept null lists.
         */
        void onRequestResult(List<String> granted, List<String> denied, List<String> neverAsk);

        /**
         * 2 - 上次请求还没结束就发起了新请求
         * 3 - 请求的权限列表为 null 或空
         *
         * @param errorCode 错误码
         */
        void onRequestError(int errorCode, String error);
    }

    /**
     * Reduces the result to a list of granted names plus an allGranted flag; an error is reported
     * as cancelled with nothing granted.
     */
    public static final class ListPermissionCallback implements RequestCallback {

        private ListResultCallback callback;
        private List<Permission> permissions;

        ListPermissionCallback(List<Permission> permissions, final ListResultCallback callback) {
            this.callback = callback;
            this.permissions = permissions;
        }

        @Override
        public void onRequestResult(List<String> granted, List<String> denied, List<String> neverAsk) {
            List<String> grantedList = new ArrayList<>();
            if (granted != null) {
                grantedList.addAll(granted);
            }

            // allGranted compares counts: with two permissions asked and one granted, 1 differs
            // from 2 and the flag is false.
            callback.onResult(grantedList, grantedList.size() == permissions.size(), false);
        }

        @Override
        public void onRequestError(int errorCode, String error) {
            callback.onResult(new ArrayList<String>(), false, true);
        }
    }

    /**
     * Answers for one permission name: granted gives (true, false) and an error gives (false,
     * true).
     */
    public static final class SinglePermissionCallback implements RequestCallback {

        private SingleResultCallback callback;
        private String permissionName;

        SinglePermissionCallback(String permissionName, final SingleResultCallback callback) {
            this.callback = callback;
            this.permissionName = permissionName;
        }

        @Override
        public void onRequestResult(List<String> granted, List<String> denied, List<String> neverAsk) {
            if ((granted != null) && granted.contains(permissionName)) {
                callback.onResult(true, false);
            } else if ((neverAsk == null) || neverAsk.isEmpty()) {
                callback.onResult(false, false);
            }
        }

        @Override
        public void onRequestError(int errorCode, String error) {
            callback.onResult(false, true);
        }
    }

    /**
     * Holds a permission name with a title and explanation for the request UI; PermissionUtil
     * reads the fields directly as well as through the getters.
     */
    public static class Permission implements Parcelable {

        public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator() {
            public Permission createPermission(Parcel src) {
                return new Permission(src);
            }

            public Permission[] newPermissionArray(int size) {
                return new Permission[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return this.createPermission(source);
            }

            @Override
            public Object[] newArray(int size) {
                return this.newPermissionArray(size);
            }
        };
        private String name;
        private String title;
        private String explanation;

        public Permission(String name, String title, String explanation) {
            this.name = name;
            this.title = title;
            this.explanation = explanation;
        }

        /**
         * Reads name, title and explanation in the order writeToParcel writes them; changing one
         * order without the other mixes up the fields.
         */
        Permission(Parcel in) {
            this.name = in.readString();
            this.title = in.readString();
            this.explanation = in.readString();
        }

        public String getName() {
            return this.name;
        }

        public String getTitle() {
            return this.title;
        }

        public String getExplanation() {
            return this.explanation;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.title);
            dest.writeString(this.explanation);
        }

        @Override
        public int describeContents() {
            // Only strings are written, with no file descriptors, so this returns 0.
            return 0;
        }
    }
}
