/*
 * Polls the photo studio check endpoint for one task and reports the outcome to the TaskManager
 * singleton. Each checkProgress call sends the task's id and styleId and reads the returned
 * status. A running job reports progress; a finished one stores a PhotoStudioTaskProgress on the
 * task and reports completion; a failed one or an absent result stores an error message and
 * reports failure. Every terminal path, including a request failure, sets the inherited cancelled
 * flag.
 */
package com.tellavo.zao.photostudio.task;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.models.db.Task;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.photostudio.api.PhotoStudioApi;
import com.tellavo.zao.photostudio.bean.PhotoFusionCheckResult;
import com.tellavo.zao.task.TaskManager;
import com.tellavo.zao.task.TaskPoller;

public class PhotoStudioTask extends TaskPoller {

    private String styleId;

    public PhotoStudioTask(Task task, long timeout, long pollInterval) {
        super(task, timeout, pollInterval);
    }

    @Override
    protected void checkProgress() {
        ApiClient.createService(PhotoStudioApi.class)
                .checkResult(task.taskId, styleId)
                .subscribe(new BaseSubscriber<ApiResult<PhotoFusionCheckResult>>(null) {
                    @Override
                    protected void onSuccess(ApiResult<PhotoFusionCheckResult> result) {
                        PhotoFusionCheckResult resultData = result.getData();
                        String status = null;
                        String taskId = null;
                        // A response without data is treated as a failure, so status becomes "2"
                        // and the failure branch keeps the default message.
                        if (resultData != null) {
                            status = resultData.getStatus();
                            taskId = resultData.getTaskId();
                        } else {
                            status = "2";
                        }
                        // "0": still running, "1": finished, "2": failed
                        switch (status) {
                            // Any other status matches no case, so nothing is reported and
                            // cancelled stays false.
                            case "0":
                                TaskManager.getInstance().onTaskProgress(task);
                                break;
                            case "1":
                                cancelled = true;
                                // Width and height are copied as strings from the check result,
                                // and the task id comes from the response rather than from
                                // task.taskId.
                                task.progress = PhotoStudioTaskProgress.Builder.create()
                                        .setTaskId(taskId)
                                        .setFrameHeight(resultData.getFrameHeight())
                                        .setFrameWidth(resultData.getFrameWidth())
                                        .build();
                                TaskManager.getInstance().onTaskFinished(task);
                                break;
                            case "2":
                                // Starts from the localized make_fail text; when data exists, the
                                // server's message replaces it unconditionally.
                                String errorMsg = AppDirs.getApplication().getString(R.string.make_fail);
                                if (resultData != null) {
                                    errorMsg = resultData.getErrorMsg();
                                }
                                task.errorMsg = errorMsg;
                                cancelled = true;
                                TaskManager.getInstance().onTaskFailed(task);
                                break;
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        super.onFailure(code, message, dialogInfo);
                        task.errorMsg = message;
                        TaskManager.getInstance().onTaskFailed(task);
                        cancelled = true;
                    }
                });
    }
}
