/*
 * Callbacks TaskManager calls as a tracked task progresses or ends.
 */
package com.tellavo.zao.task;

import com.tellavo.zao.models.db.Task;

public interface TaskListener {
    void onFinished(Task task);
    void onProgress(Task task);
    void onFailed(Task task);
    void onTimeout(Task task);
}
