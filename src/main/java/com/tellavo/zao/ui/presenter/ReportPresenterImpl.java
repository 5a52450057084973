/*
 * Presenter for a chat-name view that blocks or reports a user and opens a report web page for
 * them. Each action builds a service from ApiClient, subscribes to its call, and turns the result
 * into a message or a URL on the held view. blockUser and reportUser use subscribeLegacy with a
 * BaseSubscriber bound to the view. openReportPage first exchanges a token, then builds the page
 * URL from it.
 */
package com.tellavo.zao.ui.presenter;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.chat.ChatNameContract;
import com.google.gson.JsonObject;

public class ReportPresenterImpl extends BasePresenter {

    /**
     * Set once in the constructor; every callback below reports back through it.
     */
    private ChatNameContract.ChatNameView view;

    public ReportPresenterImpl(ChatNameContract.ChatNameView view) {
        this.view = view;
    }

    public void blockUser(User user) {
        // Blocks by user id; on success shows a fixed confirmation text, on failure shows the
        // server's message after the base class has handled it.
        subscribeLegacy(ApiClient.createService(SocialApi.class).blockFriend(user.getUserId()), new BaseSubscriber<ApiResult<JsonObject>>(view) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> apiResult) {
                view.showMessage("已拉黑");
            }

            @Override
            protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                super.onFailure(code, message, dialogInfo);
                view.showMessage(message);
            }
        });
    }

    public void reportUser(User user) {
        // Sends the user id with the fixed argument 1 to the report call, then shows a fixed
        // success text or the failure message.
        subscribeLegacy(ApiClient.createService(TaskApi.class).getUserReportInfo(user.getUserId(), 1), new BaseSubscriber<ApiResult<JsonObject>>(view) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> apiResult) {
                view.showMessage("举报成功");
            }

            @Override
            protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                super.onFailure(code, message, dialogInfo);
                view.showMessage(message);
            }
        });
    }

    public void openReportPage(User user) {
        // A null user is ignored, since its id is needed for the URL.
        if (user == null) {
            return;
        }
        // The base address comes from app storage, with a built-in URL as the default when nothing
        // is stored.
        final String reportUrl = KvStorage.getAppString(
                "106_reportuser",
                "https://h5.report-host.example/h5-upload-material/report.html?type=user"
        );
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).transferTokenObservable(), new ApiResultCallback<TokenTransferData>() {
            @Override
            public void onSuccess(TokenTransferData data) {
                // Appends the remote id and the type to whatever URL the token data returns for
                // the base address; a user with id 42 adds "&remoteid=42&type=user".
                String url = data.getReportCustomUrl(reportUrl) + "&remoteid=" + user.getUserId() + "&type=user";
                view.showRemarkName(url);
            }

            @Override
            public void onFailure(int code, String msg, Throwable cause) {
                view.showMessage(msg);
            }
        });
    }
}
