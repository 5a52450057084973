/*
 * Assigns a case number to each RPResult value by its ordinal: 1 for AUDIT_PASS, 2 for AUDIT_FAIL
 * and 3 for AUDIT_NOT. Every other constant keeps the default 0.
 */
package com.tellavo.zao.verify;

import com.alibaba.security.realidentity.RPResult;

import e.j_2;

@j_2
public final class RPResultSwitchMap {
    public static final int[] $SwitchMap$com$alibaba$security$realidentity$RPResult = new int[RPResult.values().length];

    static {
        $SwitchMap$com$alibaba$security$realidentity$RPResult[RPResult.AUDIT_PASS.ordinal()] = 1;
        $SwitchMap$com$alibaba$security$realidentity$RPResult[RPResult.AUDIT_FAIL.ordinal()] = 2;
        $SwitchMap$com$alibaba$security$realidentity$RPResult[RPResult.AUDIT_NOT.ordinal()] = 3;
    }
}
