/*
 * RxJava subscriber that hands each item to onSuccess and turns each error into an onFailure call
 * with a code, a message and an optional DialogInfo. When built with a view and showLoading set,
 * it calls view methods at start, completion and error. onFailure sends the message to the view if
 * one is held, otherwise to a dialog on the current activity or a toast. ErrorHandler reuses this
 * path for a bare throwable.
 */
package com.tellavo.zao.mvp;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.activity.ActivityTracker;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import retrofit2.HttpException;

public abstract class BaseSubscriber<T> extends DisposableSubscriber<T> {
    protected MvpCallback view;
    /**
     * The view's hideLoading and reset calls happen only when this is true, and it stays false
     * unless the three-argument constructor sets it.
     */
    private boolean showLoading = false;

    public BaseSubscriber() {
    }

    public BaseSubscriber(MvpCallback view) {
        this.view = view;
    }

    public BaseSubscriber(MvpCallback view, boolean showLoading) {
        this.view = view;
        this.showLoading = showLoading;
    }

    // subscription started
    @Override
    public void onStart() {
        super.onStart();
        if (showLoading && view != null) {
            view.hideLoading();
        }
    }

    // stream completed
    @Override
    public void onComplete() {
        if (showLoading && view != null) {
            view.reset();
        }

        // Completion clears the view reference, while onError leaves it set.
        view = null;
    }

    // stream failed
    @Override
    public void onError(Throwable e) {
        if (showLoading && view != null) {
            view.reset();
        }

        // Cancellations end here silently, with no onFailure call.
        if (e instanceof CancellationException) {
            return;
        }

        // Unknown host gives code -1 with the request-failed text. An HTTP error passes its status
        // code, such as 404, with the same text. An ApiException passes its own code, message and
        // DialogInfo.
        switch (e) {
            case UnknownHostException unknownHostException -> {
                MDLog.e("BaseSubscriber", "UnknownHostException");
                onFailure(-1, AppDirs.getApplication().getString(R.string.error_request_failed), null);
            }
            case HttpException exception -> {
                MDLog.e("BaseSubscriber", "ApiException status code: " + exception.code());
                onFailure(exception.code(), AppDirs.getApplication().getString(R.string.error_request_failed),
                        null);
            }
            case ApiException error -> {
                MDLog.e("BaseSubscriber", "ApiException server info: " + error.getErrorMessage());
                onFailure(error.getCode(), error.getErrorMessage(), error.getResponse());
            }
            // A null throwable also lands here, because the instanceof test above is false for
            // null, and it yields -1 with the generic tip text.
            case null, default -> {
                onFailure(-1, AppDirs.getApplication().getString(R.string.error_tip), null);
            }
        }

    }

    // next item received
    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    protected abstract void onSuccess(T response);

    protected void onFailure(int errorCode, String response, DialogInfo dialogInfo) {
        // Replaces an empty or null message with the request-failed text, so every path below has
        // text to show.
        if (TextUtils.isEmpty(response))
            response = AppDirs.getApplication().getString(R.string.error_request_failed);

        if (view != null) {
            // A display value of 2 selects the call that takes a title and button labels. Any
            // other value, or no DialogInfo, passes only the message.
            if (dialogInfo != null && dialogInfo.display == 2) {
                view.share(dialogInfo.title, response, dialogInfo.okText, dialogInfo.cancelText);
            } else {
                view.openUrl(response);
            }
        } else {
            if (dialogInfo != null && dialogInfo.display == 2) {
                showErrorDialog(dialogInfo.title, response, dialogInfo.okText, dialogInfo.cancelText);
            } else {
                Toaster.show(response);
            }
        }
    }

    public static void showErrorDialog(String title, String msg, String okText, String cancelText) {
        // Returns without showing anything when the message is empty, or when no activity is
        // current or it is finishing.
        if (StringUtils2.isEmpty(msg))
            return;

        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null || activity.isFinishing())
            return;

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

        if (!StringUtils2.isEmpty(title))
            dlg.setTitle(title);

        dlg.setMessage(msg);
        // The positive button uses a fixed label when okText is empty, and a negative button
        // appears only if cancelText is given. Neither button has a click handler.
        dlg.setPositiveButton(StringUtils2.isEmpty(okText)? "确定" : okText, null);
        if (!StringUtils2.isEmpty(cancelText))
            dlg.setNegativeButton(cancelText, null);
        dlg.show();
    }

    public static class ErrorHandler {

        public static void handleError(Throwable t) {
            // This throwaway subscriber has no view and showLoading is false, so onError skips
            // reset and onFailure shows a dialog or a toast.
            BaseSubscriber<Object> subscriber = new BaseSubscriber<>() {
                @Override
                protected void onSuccess(Object response) {

                }
            };
            subscriber.onError(t);
        }
    }
}
