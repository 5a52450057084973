/*
 * Loads one expression category page by page for a GifTypeView, reports sent expressions,
 * re-requests clip generation and polls clip status in the background. loadFirstPage and
 * loadNextPage share loadedCount as the paging offset. After the first page, startPolling
 * schedules a PollTask; on each run it rereads the view's selected expressions, sends the ids of
 * the status-0 ones to checkChatGifs and posts the results to showExpressions on the main thread.
 * collectExpression starts the same poll when none is running, and render cancels it.
 */
package com.tellavo.zao.session.presenter;

import android.text.TextUtils;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.session.bean.SessionTaskInfo;
import com.tellavo.zao.session.contract.GifTypeContract;
import com.tellavo.zao.util.ZaoLog;
import com.google.gson.JsonObject;
import com.mm.util.NetworkUtil;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public class GifTypePresenterImpl extends BasePresenter {
    private GifTypeContract.GifTypeView view;
    private int expressionType;
    /**
     * Running total of the counts returned by loaded pages, used as the offset for the next page;
     * nothing in this class resets it.
     */
    private int loadedCount;
    /**
     * The single handle to the poll. It is volatile because PollTask reads and cancels it while
     * the request callbacks overwrite it.
     */
    private volatile ScheduledFuture pollFuture;

    public GifTypePresenterImpl(GifTypeContract.GifTypeView view, int expressionType) {
        this.view = view;
        this.expressionType = expressionType;
    }

    public void loadFirstPage() {
        Flowable expressions = ApiClient.createService(SocialApi.class).getChatGifCategoryList(expressionType);

        subscribeTo(expressions, new BaseSubscriber<ApiResult<PagedResult<Expression>>>(view) {
            @Override
            protected void onSuccess(ApiResult<PagedResult<Expression>> t) {
                // A response without data shows nothing and starts no poll. Index 0 is passed as
                // hasClear, and polling starts only from this first page.
                if (t.getData() != null) {
                    loadedCount += t.getData().getCount();
                    GifTypePresenterImpl.this.view.showPage(t.getData().getLists(), t.getData().getIndex() == 0, t.getData().hasMore());
                    startPolling(t.getData().getLists());
                }
            }

            @Override
            protected void onFailure(int errCode, String errMsg, DialogInfo dialogInfo) {
                super.onFailure(errCode, errMsg, dialogInfo);
                GifTypePresenterImpl.this.view.showError(errMsg);
            }
        });
    }

    public void loadNextPage(int page) {
        // Requests 20 items at the current offset. For example, after a first page with count 20
        // the offset is 20, and once this page adds 20 more it becomes 40. Unlike the first page,
        // these results do not start polling.
        Observable expressions = ApiClient.createService(SocialApi.class).getFeatureGifs(20, loadedCount);

        ApiClient.subscribe(expressions, new ApiResultCallback<PagedResult<Expression>>() {
            @Override
            public void onSuccess(PagedResult<Expression> data) {
                if (data != null) {
                    loadedCount += data.getCount();
                    view.showPage(data.getLists(), data.getIndex() == 0, data.hasMore());
                }
            }

            @Override
            public void onFailure(int status, String errMsg, Throwable throwable) {
                view.showError(errMsg);
            }
        });
    }

    /**
     * The reply is only logged; nothing reaches the view.
     */
    public void reportExpressionUsage(String tag) {
        ApiClient.subscribe(ApiClient.createService(SocialApi.class).sendGif(tag), new ApiResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                ZaoLog.logDebugTag("GifTypePresenterImpl", "---->>告知服务器发送了表情: " + json);
            }

            @Override
            public void onFailure(int status, String errMsg, Throwable throwable) {
                ZaoLog.logErrorTag("GifTypePresenterImpl", "---->>e: " + throwable.getMessage());
            }
        });
    }

    /**
     * Returns the comma-joined clip ids of status-0 expressions only, or an empty string when
     * there are none. For example, ids a, b, c with statuses 0, 1, 0 give "a,c", and the substring
     * cuts off the trailing comma.
     */
    private String joinClipIds(List<Expression> expressionList) {
        if (expressionList == null || expressionList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Expression subscribe : expressionList) {
            if (subscribe.getStatus() == 0) {
                builder.append(subscribe.getClipid()).append(",");
            }
        }
        if (builder.length() > 0) {
            return builder.substring(0, builder.length() - 1);
        }
        return "";
    }

    private void startPolling(List<Expression> expressionList) {
        String clipIds = joinClipIds(expressionList);
        // When nothing has status 0 or the network is unavailable, this returns before the cancel
        // below, so an existing poll is left running.
        if (TextUtils.isEmpty(clipIds)) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        // The old schedule is stopped before its handle is overwritten, since the handle would be
        // lost afterwards.
        if (pollFuture != null && !pollFuture.isCancelled()) {
            pollFuture.cancel(true);
        }
        // Schedules with 0L, 5L and TimeUnit.SECONDS. The list passed in only serves the checks
        // above, because PollTask reads the view on every run.
        pollFuture = Scheduler.scheduleAtFixedRate(2, new PollTask(expressionType), 0L, 5L, TimeUnit.SECONDS);
    }

    // Re-checks the status of pending clips until none is left
    private class PollTask implements Runnable {
        /**
         * The category sent with each check, fixed when the task is created.
         */
        private int clipType;

        public PollTask(int clipType) {
            this.clipType = clipType;
        }

        @Override
        public void run() {
            try {
                // The view's current selection is reread on every run, so polling cancels itself
                // once none of it has status 0.
                List<Expression> expressions = view.getSelectedExpressions();
                String clipIds = joinClipIds(expressions);
                if (TextUtils.isEmpty(clipIds)) {
                    pollFuture.cancel(true);
                    return;
                }

                // execute() runs the request synchronously on the thread that runs this task.
                ApiResult<PagedResult<Expression>> apiResult = ApiClient.createService(SocialApi.class).checkChatGifs(clipType, clipIds).execute().body();
                if (apiResult.isSuccess()) {
                    List<Expression> checkedExpressions = apiResult.getData().getLists();
                    // The checked list is posted to the main thread before it reaches the view.
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showExpressions(checkedExpressions);
                        }
                    });
                }
            } catch (Throwable e) {
                // Any failure, including a null body, is logged here instead of leaving run as an
                // exception.
                ZaoLog.logErrorTag("GifTypePresenterImpl", "---->>poll e: " + e);
            }
        }
    }

    public void collectExpression(final String expressionId) {
        Flowable result = ApiClient.createService(SocialApi.class).retryChatGif(expressionType, expressionId);

        subscribeTo(result, new BaseSubscriber<ApiResult<SessionTaskInfo>>(view) {
            @Override
            protected void onSuccess(ApiResult<SessionTaskInfo> t) {
                GifTypePresenterImpl.this.view.showClipResult(expressionId, t.getData().getTaskId());
                // Unlike startPolling, this keeps an active poll instead of restarting it, and it
                // does not check the network first.
                if (pollFuture == null || pollFuture.isCancelled()) {
                    pollFuture = Scheduler.scheduleAtFixedRate(2, new PollTask(expressionType), 0L, 5L, TimeUnit.SECONDS);
                }
            }

            @Override
            protected void onFailure(int errCode, String errMsg, DialogInfo dialogInfo) {
                super.onFailure(errCode, errMsg, dialogInfo);
                GifTypePresenterImpl.this.view.showCollectFailed(expressionId);
            }
        });
    }

    @Override
    public void render() {
        super.render();
        // Cancels the poll after the base render, so no further checks reach the view.
        if (pollFuture != null && !pollFuture.isCancelled()) {
            pollFuture.cancel(true);
        }
    }
}
