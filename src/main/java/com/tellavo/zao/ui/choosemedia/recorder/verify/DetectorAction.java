/*
 * One liveness action: the flag handed to the checker plus a text shown to the user, compared and
 * hashed by the flag alone.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import java.util.Objects;

public class DetectorAction {
    // action flag handed to ZaoAliveChecker
    private int actionVal;
    //动作描述
    private String actionDesc;

    /**
     * Leaves the flag at 0 and the description null.
     */
    public DetectorAction() {
    }

    public DetectorAction(int actionVal, String actionDesc) {
        this.actionVal = actionVal;
        this.actionDesc = actionDesc;
    }

    public int getActionVal() {
        return actionVal;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    @Override
    public String toString() {
        return "DetectorAction{" +
                "actionVal=" + actionVal +
                ", actionDesc='" + actionDesc + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DetectorAction that = (DetectorAction) o;
        // The description is ignored, so two actions with the same flag are equal even with
        // different texts; hashCode follows the same field.
        return actionVal == that.actionVal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionVal);
    }
}
