/*
 * Forwards a click to onDebouncedClick only when more than intervalMillis (default one second) has
 * passed since the last forwarded click. Other clicks go to onClickIgnored, which does nothing
 * unless overridden.
 */
package com.tellavo.zao.util;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;
    private long intervalMillis = 1000L;

    public DebouncedClickListener() {
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        long currentClickTime = System.currentTimeMillis();
        // The check is strictly greater and counts from the last accepted click: with 1000 ms,
        // clicks at 5000, 5800 and 6001 are accepted, ignored and accepted.
        if (currentClickTime - this.lastClickTime > this.intervalMillis) {
            this.onDebouncedClick(v);
            this.lastClickTime = currentClickTime;
        } else {
            this.onClickIgnored();
        }

    }

    protected void onClickIgnored() {
    }

    protected abstract void onDebouncedClick(View view);
}
