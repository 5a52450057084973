/*
 * Runs an activity's make flow through static methods. loadActivityIndex fetches the index and
 * opens its web page. submitMake posts a make request, filling in featureid from the selected
 * avatar when it is missing, and on success starts polling. startMakePolling schedules a repeating
 * check and a one-shot timeout, and cancelPolling stops both on completion, failure or timeout.
 * The two futures, the cooldown values and the avatar override are static state shared by every
 * caller. When the Activity is also a Presenter, each request's disposable is handed to it.
 */
package com.tellavo.zao.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tellavo.zao.R;
import com.tellavo.zao.activity.api.ActivityApi;
import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.activity.bean.ActivityIndexResult;
import com.tellavo.zao.activity.bean.ActivityMakeResult;
import com.tellavo.zao.activity.bean.ResultPage;
import com.tellavo.zao.activity.view.ActivityWebActivity;
import com.tellavo.zao.album.view.MakeAlbumResultActivity;
import com.tellavo.zao.album.view.MakeVideoResultActivity;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.thread.Scheduler;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 活动制造辅助类
 *
 */
public class ActivityMakeHelper {

    private static ScheduledFuture checkTask; // 结果检查定时任务
    private static ScheduledFuture timeoutTask; // 制造超时取消任务
    private static long lastMakeTime; // 最后一次提交制造成功的时间
    private static long cooldownMs; // 冷却时间（毫秒）
    /**
     * Set by setSelectedFeature. When non-null it takes precedence over FeatureConfigs in
     * getSelectedFeature.
     */
    private static FeatureMedia selectedMedia;

    /**
     * 拉取首页数据
     *
     * @param activity   Activity
     * @param activityId 活动id
     */
    public static void loadActivityIndex(Activity activity, String activityId) {
        // Only an Activity that implements MvpCallback gets a loading indicator; otherwise the
        // subscriber receives a null view and no loading.
        MvpCallback view = null;
        boolean showLoading = false;
        if (activity instanceof MvpCallback) {
            view = (MvpCallback) activity;
            showLoading = true;
        }

        Flowable<ApiResult<ActivityIndexResult>> flowable =
                ApiClient.createService(ActivityApi.class).fetchIndex(activityId);

        BaseSubscriber<ApiResult<ActivityIndexResult>> subscriber =
                new BaseSubscriber<ApiResult<ActivityIndexResult>>(view, showLoading) {
                    @Override
                    protected void onSuccess(ApiResult<ActivityIndexResult> result) {
                        // The response arrives asynchronously, so the web page opens only if the
                        // Activity is not already finishing.
                        if (!activity.isFinishing()) {
                            ActivityWebActivity.start(activity, result.getData().webInfo);
                        }
                    }
                };

        Presenter presenter = null;
        if (activity instanceof Presenter) {
            presenter = (Presenter) activity;
        }

        // When the Activity is also a Presenter the disposable is handed to it, and a null
        // disposable is skipped.
        DisposableSubscriber disposable = ApiClient.subscribeFlowable(flowable, subscriber);

        if (presenter != null && disposable != null) {
            presenter.addDisposable(disposable);
        }
    }

    /**
     * 提交制造
     *
     * @param activity Activity
     * @param params   入参
     */
    public static void submitMake(final Activity activity, final Map<String, String> params) {
        // A non-null params map is modified in place, so an added featureid also appears in the
        // caller's map; a null params gets a fresh map.
        final Map<String, String> makeParams = params != null ? params : new HashMap<String, String>();
        // featureid is filled in only when it is absent, from getSelectedFeature. With no
        // selection and a live Activity, a dialog asks the user to pick an avatar and nothing is
        // submitted.
        if (params == null || !params.containsKey("featureid")) {
            if (getSelectedFeature() != null) {
                makeParams.put("featureid", getSelectedFeature().getFeatureId());
            } else if (!activity.isFinishing()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setMessage("请先选择头像");
                builder.setPositiveButton("确定", null);
                builder.show();
                return;
            }
        }

        final MvpCallback view;
        if (activity instanceof MvpCallback) {
            view = (MvpCallback) activity;
            // The message appears before the request starts; the failure path and the polling
            // outcomes later call view.reset on the same view.
            view.showMessage("制造中");
        } else {
            view = null;
        }

        Flowable<ApiResult<ActivityMakeResult>> flowable =
                ApiClient.createService(ActivityApi.class).submitMake(makeParams);

        BaseSubscriber<ApiResult<ActivityMakeResult>> subscriber =
                new BaseSubscriber<ApiResult<ActivityMakeResult>>(view, false) {
                    @Override
                    protected void onSuccess(ApiResult<ActivityMakeResult> result) {
                        if (!activity.isFinishing()) {
                            // 开启定时线程，检查制造结果
                            ActivityMakeResult makeResult = result.getData();
                            // Timeout, interval and result page come from the server response.
                            // activityid and clipid come from the submitted map and are null when
                            // absent.
                            startMakePolling(activity,
                                    makeResult.timeoutSeconds,
                                    makeResult.intervalSeconds,
                                    makeResult.resultPage,
                                    makeResult.taskId,
                                    makeParams.get("activityid"),
                                    makeParams.get("clipid"));

                            // The fixed 3000 ms cooldown starts only after a successful submit to
                            // a live Activity; a failure leaves the earlier values in place.
                            lastMakeTime = System.currentTimeMillis();
                            cooldownMs = 3000;
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialog) {
                        super.onFailure(code, message, dialog);
                        if (view != null) {
                            view.reset();
                        }
                    }
                };

        Presenter presenter = null;
        if (activity instanceof Presenter) {
            presenter = (Presenter) activity;
        }

        DisposableSubscriber disposable = ApiClient.subscribeFlowable(flowable, subscriber);

        if (presenter != null && disposable != null) {
            presenter.addDisposable(disposable);
        }
    }

    /**
     * 开启定时线程，检查制造结果, 调用 cancelPolling 停止
     *
     * @param activity        Activity
     * @param timeoutSeconds  轮询超时（秒）
     * @param intervalSeconds 轮询时间间隔（秒）
     * @param resultPage      结果展示页
     * @param taskId          制造任务id
     * @param activityId      活动id
     * @param clipId          制造的素材id
     */
    private static void startMakePolling(final Activity activity,
                                         final int timeoutSeconds,
                                         final int intervalSeconds,
                                         final ResultPage resultPage,
                                         final String taskId,
                                         final String activityId,
                                         final String clipId) {
        // Earlier futures are cancelled first because the static fields below get overwritten, and
        // an older future would otherwise keep running with nothing left to stop it.
        if (checkTask != null) {
            cancelPolling();
        }

        // 结果检查定时线程
        checkTask = Scheduler.schedule(2, new Runnable() {
            @Override
            public void run() {
                // Ticks start with no delay and repeat every intervalSeconds, and each tick sends
                // a new request. For example, with interval 3 and timeout 30, checks go out at 0,
                // 3, 6 s and so on until status 2 or 3 arrives or the 30 s timeout cancels both
                // futures.
                final MvpCallback view = activity instanceof MvpCallback ? (MvpCallback) activity : null;

                Flowable<ApiResult<ActivityCheckResult>> flowable =
                        ApiClient.createService(ActivityApi.class).fetchCheck(activityId, taskId);

                BaseSubscriber<ApiResult<ActivityCheckResult>> subscriber =
                        new BaseSubscriber<ApiResult<ActivityCheckResult>>(view, false) {
                            @Override
                            protected void onSuccess(ApiResult<ActivityCheckResult> result) {
                                // A response that arrives while the Activity is finishing is
                                // dropped without cancelling polling, so later ticks and the
                                // timeout still run.
                                if (activity.isFinishing()) {
                                    return;
                                }

                                ActivityCheckResult checkResult = result.getData();
                                // Status 2 ends the task with success and 3 ends it with failure;
                                // any other status leaves polling running.
                                if (checkResult.status == 2) {
                                    // 任务完成
                                    if (view != null) {
                                        view.reset();
                                    }

                                    // Polling stops before the result screen opens, so no further
                                    // check request is scheduled for this task.
                                    cancelPolling();

                                    // Values from the make response are attached before the check
                                    // result is passed on.
                                    checkResult.resultPage = resultPage;
                                    checkResult.activityId = activityId;

                                    // "video" passes the whole check result to the video result
                                    // screen. "image" wraps only the URL in an AlbumMakeCheckRes
                                    // and sends the task, activity and clip ids as extras. Any
                                    // other type opens nothing.
                                    if ("video".equals(checkResult.type)) {
                                        MakeVideoResultActivity.Companion.start(activity, checkResult);
                                    } else if ("image".equals(checkResult.type)) {
                                        AlbumMakeCheckRes checkRes = new AlbumMakeCheckRes();
                                        checkRes.setUrl(checkResult.url);

                                        Intent intent = new Intent(activity, MakeAlbumResultActivity.class);
                                        intent.putExtra("key_make_album_check_res", checkRes);
                                        intent.putExtra("task_id", taskId);
                                        intent.putExtra("activity_id", activityId);
                                        intent.putExtra("key_clip_id", clipId);
                                        activity.startActivity(intent);
                                    }
                                } else if (checkResult.status == 3) {
                                    if (view != null) {
                                        view.reset();
                                    }

                                    cancelPolling();

                                    // 任务失败
                                    String failMessage = AppDirs.getApplication().getString(R.string.make_fail);
                                    // The server message is preferred; a null or empty one falls
                                    // back to the make_fail string resource.
                                    Toaster.show(!TextUtils.isEmpty(checkResult.message)
                                            ? checkResult.message
                                            : failMessage);
                                }
                            }
                        };

                Presenter presenter = null;
                if (activity instanceof Presenter) {
                    presenter = (Presenter) activity;
                }

                DisposableSubscriber disposable = ApiClient.subscribeFlowable(flowable, subscriber);

                if (presenter != null) {
                    presenter.addDisposable(disposable);
                }
            }
        }, 0L, intervalSeconds, TimeUnit.SECONDS);

        // 检查是否超时
        timeoutTask = Scheduler.schedule(2, new Runnable() {
            @Override
            public void run() {
                // A live MvpCallback Activity is reset and given the timeout text through openUrl.
                // Polling is cancelled in every case.
                if (!activity.isFinishing() && activity instanceof MvpCallback) {
                    MvpCallback view = (MvpCallback) activity;
                    view.reset();
                    view.openUrl("制造超时");
                }

                cancelPolling();
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * 停止轮询
     */
    public synchronized static void cancelPolling() {
        // Synchronized on the class. timeoutTask is cleared only when checkTask is set, because
        // startMakePolling assigns both. cancel(true) may interrupt a running tick, including the
        // timeout task when it calls this method.
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;

            if (timeoutTask != null) {
                timeoutTask.cancel(true);
                timeoutTask = null;
            }
        }
    }

    /**
     * 获取选中头像
     */
    public static FeatureMedia getSelectedFeature() {
        // The override from setSelectedFeature wins; otherwise the selection held by
        // FeatureConfigs is returned.
        if (selectedMedia != null) {
            return selectedMedia;
        }

        return FeatureConfigs.INSTANCE.getSelectedMedia();
    }

    /**
     * 设置选中头像
     */
    public static void setSelectedFeature(String id, String url) {
        // A null or empty id or url clears the override, so getSelectedFeature falls back to
        // FeatureConfigs; for example, setSelectedFeature("12", "") clears it.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
            selectedMedia = null;
        } else {
            selectedMedia = new FeatureMedia();
            selectedMedia.setFeatureId(id);
            selectedMedia.setImagePath(url);
        }
    }

    /**
     * 是否处于冷却期
     */
    public static boolean isInCooldown() {
        // Both fields start at 0, so this is false before any successful submit. After a submit at
        // time t, it is true at t+2999 ms and false from t+3000 ms.
        return System.currentTimeMillis() - lastMakeTime < cooldownMs;
    }
}
