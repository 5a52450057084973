/*
 * Holds the state of one permission request: its permissions with their states, the callback to
 * report to, a request code, a checked flag and display text. It observes the given Lifecycle from
 * construction and drops the callback on ON_DESTROY, so getCallback returns null after that.
 */
package com.tellavo.zao.permission;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tellavo.zao.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestRecord implements LifecycleObserver {

    private boolean checked;
    private String defaultText;
    private String customText;
    private int requestCode;
    private List<PermissionWithState> permissionStates;
    private PermissionUtil.RequestCallback callback;

    /**
     * Registers with the lifecycle before storing the fields; the list is kept as given, not
     * copied.
     */
    RequestRecord(Lifecycle lifecycle, List<PermissionWithState> permissionStates, PermissionUtil.RequestCallback callback) {
        lifecycle.addObserver(this);
        this.permissionStates = permissionStates;
        this.callback = callback;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Custom text wins when it is non-empty; for example, a customText of "" or null returns
     * defaultText.
     */
    public String getDisplayText() {
        return TextUtils.isEmpty(customText) ? defaultText : customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionUtil.RequestCallback getCallback() {
        return callback;
    }

    public List<PermissionWithState> getPermissionStates() {
        return permissionStates;
    }

    /**
     * Builds a new list on each call, keeping the input order.
     */
    public List<PermissionUtil.Permission> getRejectedPermissions() {
        List<PermissionUtil.Permission> permissions = new ArrayList<>();
        for (PermissionWithState permission : permissionStates) {
            // states 2 and 3 mark a refused permission
            if (permission.getState() == 2
                    || permission.getState() == 3) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * Returns null when permissionStates is null; otherwise returns the names in list order.
     */
    public String[] getPermissionNames() {
        String[] permissionNames = null;
        if (permissionStates != null) {
            permissionNames = new String[permissionStates.size()];
            for (int i = 0; i < permissionStates.size(); i++) {
                permissionNames[i] = permissionStates.get(i).getName();
            }
        }
        return permissionNames;
    }

    /**
     * Only the callback is cleared; the permission states and texts stay readable after
     * destruction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void clear() {
        callback = null;
    }
}
