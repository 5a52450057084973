/*
 * Sends accept and refuse calls for a friend request through SocialApi, passing the target user's
 * id, and reports each outcome to the view. On success, remove is called on a FriendRequestSender
 * with the user's message key before the view is told. The user and list position the caller
 * passed are then handed back unchanged, so the view can update that row. On failure, only the
 * error title and throwable are forwarded to the view.
 */
package com.tellavo.zao.ui.friend.newfriend;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.database.repository.FriendRequestSender;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.BasePresenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewFriendPresenterImpl extends BasePresenter {

    private NewFriendContract.NewFriendView view;

    public NewFriendPresenterImpl(NewFriendContract.NewFriendView view) {
        this.view = view;
    }

    public void acceptRequest(final User user, final int position) {
        ApiClient.subscribe(ApiClient.createService(SocialApi.class).agreeFriend(user.getUserId()), new ApiResultCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                // The stored request is cleared before onAccepted runs, using the same key shape
                // as refuseRequest.
                new FriendRequestSender().remove(MessageKeys.toMsgKey(user.getUserId()));
                view.onAccepted(user, position);
            }

            @Override
            public void onFailure(int errCode, String errTitle, Throwable throwable) {
                view.onAcceptFailed(errTitle, throwable);
            }
        });
    }

    public void refuseRequest(final User user, final int position) {
        ApiClient.subscribe(ApiClient.createService(SocialApi.class).refuseFriend(user.getUserId()), new ApiResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                new FriendRequestSender().remove(MessageKeys.toMsgKey(user.getUserId()));
                view.onRefused(user, position);
            }

            @Override
            public void onFailure(int errCode, String errTitle, Throwable throwable) {
                view.onRefuseFailed(errTitle, throwable);
            }
        });
    }
}
