/*
 * Holds the granted, denied and never-ask permission names of one request as three read-only
 * lists.
 */
package com.tellavo.zao.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionResult {

    private List<String> granted;
    private List<String> denied;
    private List<String> neverAsk;

    PermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
        // Each input is copied into a new list and wrapped as unmodifiable. A null input becomes
        // an empty list, so the getters never return null, and later changes to the caller's lists
        // are not seen here.
        List<String> temp = new ArrayList<>();
        if (granted != null) {
            temp.addAll(granted);
        }
        this.granted = Collections.unmodifiableList(temp);

        temp = new ArrayList<>();
        if (denied != null) {
            temp.addAll(denied);
        }
        this.denied = Collections.unmodifiableList(temp);

        temp = new ArrayList<>();
        if (neverAsk != null) {
            temp.addAll(neverAsk);
        }
        this.neverAsk = Collections.unmodifiableList(temp);
    }

    public List<String> getGranted() {
        return granted;
    }

    public List<String> getDenied() {
        return denied;
    }

    public List<String> getNeverAsk() {
        return neverAsk;
    }
}
