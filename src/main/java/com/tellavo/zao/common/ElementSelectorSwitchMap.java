/*
 * Holds a table indexed by ElementSelector ordinal and filled once when the class loads, giving
 * FIRST through SINGLE the numbers 1 to 4; any constant not listed keeps 0.
 */
package com.tellavo.zao.common;

import androidx.annotation.Keep;

// Maps ElementSelector constants to switch case indices.
@Keep
public final class ElementSelectorSwitchMap {

    public static final int[] $SwitchMap$com$tellavo$zao$common$ElementSelector = new int[ElementSelector.values().length];

    static {
        $SwitchMap$com$tellavo$zao$common$ElementSelector[ElementSelector.FIRST.ordinal()] = 1;
        $SwitchMap$com$tellavo$zao$common$ElementSelector[ElementSelector.FIRST_OR_DEFAULT.ordinal()] = 2;
        $SwitchMap$com$tellavo$zao$common$ElementSelector[ElementSelector.LAST.ordinal()] = 3;
        $SwitchMap$com$tellavo$zao$common$ElementSelector[ElementSelector.SINGLE.ordinal()] = 4;
    }
}
