/*
 * Single-method callback that hands back an integer check status.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import androidx.annotation.Keep;

/**
 * Keeps this interface and its method through code shrinking.
 */
@Keep
public interface ZaoAliveChecker$CallBack {

    /**
     * @param status 返回校验状态
     */
    void onBack(int status);

}
