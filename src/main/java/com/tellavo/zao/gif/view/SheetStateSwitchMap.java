/*
 * Holds a lookup table from each CollapseStateListener.State ordinal to a fixed case number:
 * EXPANDED to 1, COLLAPSED to 2 and IDLE to 3. The static initializer fills it once, and any state
 * not listed keeps 0.
 */
package com.tellavo.zao.gif.view;

import com.tellavo.zao.common.CollapseStateListener;

import metadata.ClassMetadata;

@ClassMetadata
public final class SheetStateSwitchMap {
    public static final int[] $SwitchMap$com$tellavo$zao$common$CollapseStateListener$State = new int[CollapseStateListener.State.values().length];

    static {
        $SwitchMap$com$tellavo$zao$common$CollapseStateListener$State[CollapseStateListener.State.EXPANDED.ordinal()] = 1;
        $SwitchMap$com$tellavo$zao$common$CollapseStateListener$State[CollapseStateListener.State.COLLAPSED.ordinal()] = 2;
        $SwitchMap$com$tellavo$zao$common$CollapseStateListener$State[CollapseStateListener.State.IDLE.ordinal()] = 3;
    }
}
