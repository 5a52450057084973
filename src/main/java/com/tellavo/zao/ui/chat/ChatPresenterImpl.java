/*
 * Presenter for a chat screen that calls the user and social APIs on behalf of one peer user and
 * reports each outcome to a ChatContractView. Each action subscribes through subscribeTo or
 * ApiClient.subscribe. It changes local state, such as the shared user object or the stored
 * session, only in its success callback, and then calls the matching view method.
 */
package com.tellavo.zao.ui.chat;

import androidx.lifecycle.Lifecycle;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.api2.UserApi;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.util.message.SessionManager;
import com.google.gson.JsonObject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;

public class ChatPresenterImpl extends BasePresenter {

    private ChatContract.ChatContractView view;

    /**
     * The peer user. refreshUser and updateRemarkName change this object in place, so the caller
     * that passed it in sees the new avatar, name and remark name.
     */
    private User user;

    private String targetId;

    public ChatPresenterImpl(Lifecycle lifecycle, ChatContract.ChatContractView view, User user, String targetId) {
        super(lifecycle);
        this.view = view;
        this.user = user;
        this.targetId = targetId;
    }

    /**
     * Fetches the signed-in account's own profile, stores its avatar and name in AccountManager,
     * then shows it. A null result neither shows anything nor reports an error, while a failure
     * passes the error text to the view.
     */
    public void loadPersonalData() {
        UserApi service = ApiClient.createService(UserApi.class);
        ApiClient.subscribe(service.getPersonalData(), new ApiResultCallback<PersonalData>() {
            @Override
            public void onSuccess(PersonalData data) {
                if (data != null) {
                    AccountManager.getInstance().saveCredentials(data.getAvatar(), data.getName());
                    view.showPersonalData(data);
                }
            }

            @Override
            public void onFailure(int code, String error, Throwable e) {
                view.showError(error);
            }
        });
    }

    public void refreshUser() {
        // Wraps a blocking profile request in a Flowable that emits the single response and then
        // completes.
        Flowable<ApiResult<PagedResult<User>>> flowable = Flowable.create(new FlowableOnSubscribe<ApiResult<PagedResult<User>>>() {
            @Override
            public void subscribe(FlowableEmitter<ApiResult<PagedResult<User>>> emitter) throws Exception {
                emitter.onNext(ApiClient.createService(UserApi.class)
                        .getUserProfiles(user.getUserId()).execute().body());
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        subscribeTo(flowable, new BaseSubscriber<ApiResult<PagedResult<User>>>(view) {
            @Override
            protected void onSuccess(ApiResult<PagedResult<User>> response) {
                PagedResult<User> pagedResult = response.getData();
                if (pagedResult != null) {
                    List<User> users = pagedResult.getLists();
                    // Only the first profile is used, and only its avatar and name are copied; the
                    // updated user is then cached under targetId. An empty list still shows the
                    // unchanged user, but a null paged result shows nothing.
                    if (users != null && users.size() > 0) {
                        User nickUser = users.get(0);
                        user.setAvatar(nickUser.getAvatar());
                        user.setName(nickUser.getName());
                        SessionManager.saveUser(targetId,user);
                    }
                    ChatPresenterImpl.this.view.showUser(user);
                }
            }
        });
    }

    public void deleteConversation() {
        subscribeTo(ApiClient.createService(SocialApi.class)
                .deleteFriend(user.getUserId()), new BaseSubscriber<ApiResult<JsonObject>>(view) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> data) {
                MessageKeys.toMsgKey(user.getUserId());
                SessionRepository sessionRepository = new SessionRepository();
                // After the server removes the friend, the local session keyed by the peer's
                // message key is deleted before the view is told the chat is cleared.
                sessionRepository.deleteSession(MessageKeys.toMsgKey(user.getUserId()));
                ChatPresenterImpl.this.view.onChatCleared();
            }
        });
    }

    public void updateRemarkName(String remarkName) {
        subscribeTo(ApiClient.createService(SocialApi.class)
                .updateRemark(user.getUserId(), remarkName), new BaseSubscriber<ApiResult<JsonObject>>(this.view) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> data) {
                // The remark name is set locally only after the server accepts it.
                user.setRemarkname(remarkName);
                ChatPresenterImpl.this.view.showRemarkUser(user);
            }
        });
    }

    public void blockUser() {
        subscribeTo(ApiClient.createService(SocialApi.class)
                .blockFriend(user.getUserId()), new BaseSubscriber<ApiResult<JsonObject>>(view) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> data) {
                SessionRepository sessionRepository = new SessionRepository();
                // Blocking also deletes the local session for the peer, the same way
                // deleteConversation does.
                sessionRepository.deleteSession(MessageKeys.toMsgKey(user.getUserId()));
                ChatPresenterImpl.this.view.onUserBlocked();
            }
        });
    }
}
