/*
 * Declares a callback that receives a map of integer keys to booleans.
 */
package com.talvetra.common.callback;

import java.util.Map;

public interface Callbacks {
    public interface MapCallback {
        void onResult(Map<Integer, Boolean> result);
    }
}
