/*
 * Fetches the list of GIF categories on each loadGifPanel call. On success it hands the whole
 * ApiResult, not just its data, to the panel view; on failure it passes only the error message.
 * The request runs through BasePresenter's subscribeTo with a BaseSubscriber that is built with
 * the view.
 */
package com.tellavo.zao.session.presenter;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.session.contract.GifPanelContract;

import io.reactivex.Flowable;

public class GifPanelPresenterImpl extends BasePresenter {
    private GifPanelContract.GifPanelView view;

    public GifPanelPresenterImpl(GifPanelContract.GifPanelView view) {
        this.view = view;
    }

    public void loadGifPanel() {
        Flowable observable = ApiClient.createService(SocialApi.class).getChatGifTypes();

        BaseSubscriber<ApiResult<PagedResult<ChatGifType>>> subscriber = new BaseSubscriber<ApiResult<PagedResult<ChatGifType>>>(view) {
            @Override
            protected void onSuccess(ApiResult<PagedResult<ChatGifType>> t) {
                GifPanelPresenterImpl.this.view.showGifs(t);
            }

            @Override
            protected void onFailure(int errCode, String errMsg, DialogInfo dialogInfo) {
                // The base failure handling runs first, and only then does the view get the
                // message.
                super.onFailure(errCode, errMsg, dialogInfo);
                GifPanelPresenterImpl.this.view.showError(errMsg);
            }
        };

        // The subscriber is registered with addDisposable before the request is subscribed.
        addDisposable(subscriber);
        subscribeTo(observable, subscriber);
    }
}
