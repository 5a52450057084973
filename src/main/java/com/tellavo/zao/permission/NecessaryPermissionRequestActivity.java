package com.tellavo.zao.permission;

import com.mm.util.thread.MainThreadExecutor;

/**
 * Permission request page that stays open for a short while after a request that was not
 * cancelled has finished.
 */
public class NecessaryPermissionRequestActivity extends PermissionRequestActivity {

    @Override
    public void onRequestFinished(int requestCode, boolean cancelled) {
        // Finish after 500 milliseconds if the page is still alive; the pending task is dropped
        // in onDestroy.
        if (!cancelled) {
            // The delay only follows a request that was not cancelled; a cancelled one closes the
            // page at once in the else branch.
            MainThreadExecutor.postDelayed("NPermission", new Runnable() {
                @Override
                public void run() {
                    // The page can be gone by the time the delay runs, so finish only while it is
                    // still alive.
                    if (isAlive()) {
                        finish();
                    }
                }
            }, 500L);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainThreadExecutor.cancelAllRunnables("NPermission");
    }
}
