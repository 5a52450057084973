/*
 * Adapts TaskListener for UI code: each callback is posted through MainThreadExecutor and
 * forwarded to the matching method ending in 2, but only if the weakly held target still exists
 * when the posted job runs. Subclasses implement onProgress2, onFailed2 and onFinished2;
 * onTimeout2 does nothing unless overridden.
 */
package com.tellavo.zao.task;

import com.tellavo.zao.models.db.Task;
import com.mm.util.thread.MainThreadExecutor;

import java.lang.ref.WeakReference;

public abstract class UiTaskListener<UI> implements TaskListener {
    /**
     * Weak, so a registered listener does not by itself keep the UI object reachable.
     */
    private WeakReference<UI> target;

    public UiTaskListener(UI target) {
        this.target = new WeakReference<>(target);
    }

    public UI getTarget() {
        return target.get();
    }

    @Override
    public final void onProgress(final Task task) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (getTarget() != null) {
                    onProgress2(task);
                }
            }
        });
    }

    @Override
    public final void onFailed(final Task task) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (getTarget() != null) {
                    onFailed2(task);
                }
            }
        });
    }

    /**
     * Unlike onProgress and onFailed, this is not final: an override replaces both the posting and
     * the target check.
     */
    @Override
    public void onFinished(final Task task) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (getTarget() != null) {
                    onFinished2(task);
                }
            }
        });
    }

    @Override
    public void onTimeout(final Task task) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (getTarget() != null) {
                    onTimeout2(task);
                }
            }
        });

    }

    public abstract void onProgress2(Task task);

    public abstract void onFailed2(Task task);

    public abstract void onFinished2(Task task);

    public void onTimeout2(Task task) {

    }
}
