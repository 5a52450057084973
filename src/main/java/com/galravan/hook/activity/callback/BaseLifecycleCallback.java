package com.galravan.hook.activity.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hooks around an activity's creation and destruction; override what you need.
 */
public class BaseLifecycleCallback {
    public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void afterActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void afterActivityDestroy(Activity activity) {
    }
}
