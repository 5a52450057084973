/*
 * Listens for a share dialog closing and then loads invite-friend share ways for the view.
 */
package com.tellavo.zao.ui.share.presenter;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ShareApi2;
import com.tellavo.zao.models.share.ShareInviteFriendModel;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;

public class InviteFriendPresenterImpl implements ShareDialogContract.DismissListener {

    private ShareDialogContract.ShareWaysView view;

    public InviteFriendPresenterImpl(ShareDialogContract.ShareWaysView view) {
        this.view = view;
    }

    @Override
    public void onClose() {
        // Each close starts a new request; nothing is cached between closes.
        ApiClient.subscribe(ApiClient.createService(ShareApi2.class).getInviteFriendInfo(),
                new BaseSubscriber<ApiResult<ShareInviteFriendModel>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<ShareInviteFriendModel> res) {
                        // Shows the share ways only when the response, its data and the list are
                        // all present; otherwise the view is left unchanged.
                        if (res != null && res.getData() != null) {
                            if (res.getData().shareWayModels != null) {
                                InviteFriendPresenterImpl.this.view.showShareWays(res.getData().shareWayModels);
                            }
                        }
                    }
                });
    }
}
