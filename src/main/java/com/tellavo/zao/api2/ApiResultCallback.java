/*
 * Observer for an ApiResult stream that keeps the last emitted result and decides the outcome only
 * on completion. A 200 result goes to onSuccess with its data. A non-200 result, an empty stream
 * or a stream error goes through handleError, which shows a dialog or toast and then calls
 * onFailure. onResult runs after onSuccess or handleError only when a result was stored, and never
 * from onError.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;

import io.reactivex.observers.DisposableObserver;

public abstract class ApiResultCallback<RESULT> extends DisposableObserver<ApiResult<RESULT>> {

    private ApiResult<RESULT> result;

    // Stores each emitted result
    @Override
    public void onNext(ApiResult<RESULT> o) {
        setResult(o);
    }

    public final void setResult(ApiResult<RESULT> result) {
        this.result = result;
    }

    // Reports a failed request
    @Override
    public final void onError(Throwable t) {
        // Code 0 and an empty message are passed when no result was stored, for example when the
        // response converter threw before any onNext.
        int errorCode = 0;
        String errorMessage = "";
        if (result != null) {
            errorCode = result.getCode();
            errorMessage = result.getMessage();
        }
        // The dialog argument is always null here, so errors that reach onError never show a
        // dialog, even when the failing response had dialog info.
        handleError(null, errorCode, errorMessage, t);
    }

    // Delivers the stored result once the stream completes
    @Override
    public final void onComplete() {
        // A stream that completes without onNext counts as a failure. onError then runs with code
        // 0 and an empty message, and onResult is skipped.
        if (result == null) {
            onError(new Throwable("request failed"));
            return;
        }

        if (result.isSuccess()) {
            // The data passed on may be null if the response had no data key.
            onSuccess(result.getData());
        } else {
            handleError(result.getDialog(), result.getCode(), result.getMessage(), null);
        }
        onResult(result);
    }

    public void onResult(ApiResult<RESULT> t) {

    }

    /**
     * A dialog appears whenever the dialog info has display 2. Otherwise a toast
     * shows a message, and onFailure always follows.
     */
    protected void handleError(DialogInfo dialog, int code, String message, Throwable t) {
        if (dialog != null && dialog.display == 2) {
            BaseSubscriber.showErrorDialog(dialog.title, message, dialog.okText, dialog.cancelText);
        } else if (t instanceof ApiException) {
            Toaster.show(((ApiException) t).getErrorMessage());
        } else {
            // When t is not an ApiException, the toast prefers the stored result's message and
            // falls back to a generic string resource. For example, a result with em "busy" toasts
            // "busy".
            if (result != null && !StringUtils2.isEmpty(result.getMessage())) {
                Toaster.show(result.getMessage());
            } else {
                Toaster.showResource(R.string.error_request_failed);
            }
        }
        onFailure(code, message, t);
    }

    public abstract void onFailure(int errorCode, String message, Throwable t);

    public abstract void onSuccess(RESULT result);
}
