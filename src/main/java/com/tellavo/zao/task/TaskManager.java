/*
 * Tracks tasks whose progress is polled from the server, running one TaskPoller per taskId as a
 * repeating Scheduler job, and relays the results to registered TaskListeners. A start call builds
 * a Task and a poller; scheduleTask then records the poller in runners, the job handle in futures
 * and, for type 0 only, the task in foregroundTasks or backgroundTasks. Pollers call back through
 * onTaskProgress, onTaskFinished, onTaskFailed or onTaskTimeout, and the last three undo that
 * bookkeeping before notifying listeners. The maps are static and shared.
 */
package com.tellavo.zao.task;

import android.text.TextUtils;

import com.tellavo.zao.models.db.Task;
import com.mm.util.thread.Scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static volatile TaskManager instance;
    /**
     * A taskId present here means the task is being tracked; containsTask and the duplicate check
     * in scheduleTask both read it.
     */
    private static final Map<String, TaskPoller> runners = new ConcurrentHashMap<>();
    private static final Map<String, ScheduledFuture> futures = new ConcurrentHashMap<>();
    private static final ConcurrentSkipListMap<String, Task> foregroundTasks = new ConcurrentSkipListMap<>();
    private static final ConcurrentSkipListMap<String, Task> backgroundTasks = new ConcurrentSkipListMap<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without
     * disturbing the loop in progress.
     */
    private List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean startTask(String taskId, int taskType, String originVideo, long timeout) {
        // Type 0 and 2 tasks are checked every 3000 ms, all others every 1000 ms; postponed is
        // true, so the first check has no initial delay.
        return startTask(taskId, taskType, originVideo, timeout, taskType == 0 || taskType == 2 ? 3000 : 1000, true, false);
    }

    public synchronized boolean startTask(String taskId, int taskType, String originVideo) {
        // As above with a 120000 ms limit: for example, a type 2 task is checked about every 3 s
        // and fails on the first run more than 2 minutes after its poller was built.
        return startTask(taskId, taskType, originVideo, 120 * 1000, taskType == 0 || taskType == 2 ? 3000 : 1000, true, false);
    }

    public synchronized boolean startTask(String taskId, int taskType, String originVideo, boolean postponed) {
        // No practical limit and a 5000 ms interval, which TaskPoller recognises on its first
        // unfinished result to switch to the 3000/1000 ms rate and a 120000 ms limit; a type 0
        // task goes to backgroundTasks.
        return startTask(taskId, taskType, originVideo, Integer.MAX_VALUE, 5 * 1000, postponed, true);
    }

    public synchronized boolean startTask(String taskId, int taskType, String originUrl, long timeout, long checkInterval,
                                          boolean postponed, boolean byCreatePage) {
        Task task = new Task(taskId, taskType, 1, originUrl, timeout);
        TaskPoller poller = new TaskPoller(task, timeout, checkInterval);
        return scheduleTask(task, taskType, checkInterval, postponed, byCreatePage, poller);
    }

    public synchronized boolean scheduleTask(Task task, int taskType, long checkInterval,
                                             boolean postponed, boolean byCreatePage, TaskPoller poller) {
        // Returns false without scheduling for a null task, an empty id or an id already in
        // runners, so one taskId has at most one poller.
        if (task == null || TextUtils.isEmpty(task.taskId) || runners.containsKey(task.taskId)) {
            return false;
        }
        runners.put(task.taskId, poller);
        if (taskType == 0) {
            if (byCreatePage) {
                backgroundTasks.put(task.taskId, task);
            } else {
                foregroundTasks.put(task.taskId, task);
            }
        }
        // The first run waits one interval unless postponed is true, in which case it starts with
        // no delay.
        ScheduledFuture future = Scheduler.schedule(2, poller, !postponed ? checkInterval : 0, checkInterval, TimeUnit.MILLISECONDS);
        futures.put(task.taskId, future);
        return true;
    }

    public synchronized void cancelScheduled(String taskId) {
        ScheduledFuture future = futures.get(taskId);
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            futures.remove(taskId);
        }
    }

    /**
     * Only flags the poller; its next scheduled run then goes through onTaskTimeout, which cancels
     * the job and notifies listeners.
     */
    public void stopChecking(String taskId) {
        TaskPoller poller = runners.get(taskId);
        if (poller != null) {
            poller.cancel();
        }
    }

    /**
     * Drops all bookkeeping without notifying any listener.
     */
    public void clearAll() {
        for (Map.Entry<String, ScheduledFuture> entry : futures.entrySet()) {
            ScheduledFuture future = entry.getValue();
            future.cancel(true);
        }
        futures.clear();
        runners.clear();
        foregroundTasks.clear();
        backgroundTasks.clear();
    }

    public synchronized void addListener(TaskListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(TaskListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void onTaskFinished(Task task) {
        // Bookkeeping is undone before listeners run, so a listener already sees containsTask as
        // false and can start the same taskId again; listeners run on the calling thread, which
        // during polling is the poller's thread.
        cancelScheduled(task.taskId);
        runners.remove(task.taskId);
        if (task.type == 0) {
            foregroundTasks.remove(task.taskId);
            backgroundTasks.remove(task.taskId);
        }
        for (TaskListener l : listeners) {
            l.onFinished(task);
        }
    }

    public void onTaskProgress(Task task) {
        // 未完成的任务从 backgroundTasks 移到 foregroundTasks
        if (task.type == 0) {
            // A null progress, or one whose status counts as finished, leaves both maps unchanged.
            if (task.progress != null && !task.progress.isFinished()) {
                if (backgroundTasks.containsKey(task.taskId)) {
                    backgroundTasks.remove(task.taskId);
                }
                if (!foregroundTasks.containsKey(task.taskId)) {
                    foregroundTasks.put(task.taskId, task);
                }
            }
        }
        for (TaskListener l : listeners) {
            l.onProgress(task);
        }
    }

    public void onTaskFailed(Task task) {
        cancelScheduled(task.taskId);
        runners.remove(task.taskId);
        if (task.type == 0) {
            foregroundTasks.remove(task.taskId);
            backgroundTasks.remove(task.taskId);
        }
        for (TaskListener l : listeners) {
            l.onFailed(task);
        }
    }

    /**
     * Called by a poller whose cancelled flag is set, as after stopChecking; cleanup matches
     * onTaskFinished.
     */
    public void onTaskTimeout(Task task) {
        cancelScheduled(task.taskId);
        runners.remove(task.taskId);
        if (task.type == 0) {
            foregroundTasks.remove(task.taskId);
            backgroundTasks.remove(task.taskId);
        }
        for (TaskListener l : listeners) {
            l.onTimeout(task);
        }
    }

    public boolean containsTask(String taskId) {
        return runners.containsKey(taskId);
    }

    /**
     * Returns the live map itself, sorted by taskId, so callers see later changes and anything
     * they change affects the manager.
     */
    public ConcurrentSkipListMap<String, Task> getRunningVideoTasksInfo() {
        return foregroundTasks;
    }

    public ConcurrentSkipListMap<String, Task> getQueueVideoTasksInfo() {
        return backgroundTasks;
    }

}
