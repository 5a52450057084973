/*
 * Polls the server once per run for one task's progress and reports the outcome to TaskManager.
 * Each run first honours the cancelled flag, then the time limit, then calls ShareApi.checkTask
 * synchronously and parses its data into a TaskProgress that is stored on the task. Progress of
 * 100 or more ends tracking as finished, lower values report progress, and any throwable ends it
 * as failed.
 */
package com.tellavo.zao.task;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ShareApi;
import com.tellavo.zao.models.db.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 用来检测任务进度的Runnable
 */
public class TaskPoller implements Runnable {

    protected volatile Task task;

    private long timeoutMillis;

    private long intervalMillis;

    /**
     * 任务检测启动时间
     */
    private long startTime = -1;

    /**
     * 是否已取消任务进度的跟踪
     */
    protected volatile boolean cancelled = false;

    public TaskPoller(Task task, long timeout, long interval) {
        this.task = task;
        this.timeoutMillis = timeout;
        this.intervalMillis = interval;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Set by cancel() or by an earlier finished or failed check; the run then reports a
        // timeout instead of checking.
        if (cancelled) {
            TaskManager.getInstance().onTaskTimeout(task);
            return;
        }
        // Elapsed time counts from construction, not from the first run; passing the limit reports
        // failure.
        if (System.currentTimeMillis() - startTime > timeoutMillis) {
            MDLog.d("task_check", "任务超时 " + this);
            TaskManager.getInstance().onTaskFailed(task);
            return;
        }
        checkProgress();
    }

    protected void checkProgress() {
        try {
            ShareApi api = ApiClient.createService(ShareApi.class);
            final ApiResult apiResult = api.checkTask(task.taskId).execute().body();
            MDLog.d("task_check", "Task 检测一次结束" + this);
            Object payload = apiResult.getData();
            // The payload must be a JsonElement; anything else, or a null body or payload, throws
            // and lands in the failure branch.
            TaskProgress progress = new Gson().fromJson((JsonElement) payload, TaskProgress.class);
            MDLog.d("task_check", "Task 检测一次 任务进度 " + progress.progress + this);
            task.progress = progress;
            if (progress.progress >= 100) {
                // 标记心跳跟踪已经结束，未来停止调度本Task
                cancelled = true;
                // 通知任务已完成
                TaskManager.getInstance().onTaskFinished(task);
            } else {
                // 通知任务进度更新
                TaskManager.getInstance().onTaskProgress(task);
                // 根据第一次检测的任务状态更新检测的频率、超时时间
                if (!progress.isFinished() && intervalMillis == 5000) {
                    // 非云端已完成，则调整为 1s 或 3s 检测一次
                    intervalMillis = (task.type == 0 || task.type == 2) ? 3000 : 1000;
                    // 开始跟踪后2分钟无结果返回，则停止心跳跟踪进度
                    timeoutMillis = 120 * 1000;
                }
            }
        } catch (Throwable e) {
            // 标记心跳跟踪任务异常中断
            cancelled = true;
            // Only ApiException carries a code into task.errorCode; other errors leave it as it
            // was.
            if (e instanceof ApiException) {
                task.errorCode = ((ApiException) e).getCode();
            }
            // 通知任务失败
            TaskManager.getInstance().onTaskFailed(task);
            MDLog.d("task_check", "Task 检测一次结束失败" + this);
            // 打印异常日志
            e.printStackTrace();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public String toString() {
        return "taskId=" + task.taskId + ";type=" + task.type + ";status=" + task.status + ";runTime=" + (System.currentTimeMillis() - startTime);
    }
}
