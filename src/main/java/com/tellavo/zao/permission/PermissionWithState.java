/*
 * Holds a Permission's name, title and explanation together with a mutable request state, which
 * the request fragment sets from grant results and reads to choose dialog texts and actions.
 */
package com.tellavo.zao.permission;

import com.tellavo.zao.util.PermissionUtil;

public final class PermissionWithState extends PermissionUtil.Permission {
    /* 0: unknown, 1: granted, 2: rejected, 3: rejected with "never ask again"
     */
    private int state = 0;

    PermissionWithState(PermissionUtil.Permission permission) {
        super(permission.getName(), permission.getTitle(), permission.getExplanation());
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
