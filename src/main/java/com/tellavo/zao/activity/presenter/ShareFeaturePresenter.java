/*
 * Sends a feature id to FeatureApi.checkCanUseDivide and hands the returned ShareFeatureModel to
 * the view's showShareFeatures.
 */
package com.tellavo.zao.activity.presenter;

import com.tellavo.zao.activity.ActivityContract;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.models.feature.ShareFeatureModel;
import com.tellavo.zao.mvp.BaseSubscriber;

import io.reactivex.Flowable;

public class ShareFeaturePresenter implements ActivityContract.EventSender {

    private ActivityContract.ShareFeatureView view;

    public ShareFeaturePresenter(ActivityContract.ShareFeatureView view) {
        this.view = view;
    }

    @Override
    public void sendEvent(String featureId) {
        Flowable<ApiResult<ShareFeatureModel>> flowable = ApiClient.createService(FeatureApi.class).checkCanUseDivide(featureId);
        // true asks the subscriber to show loading on the view. The returned disposable is not
        // kept, so nothing here cancels the request.
        BaseSubscriber<ApiResult<ShareFeatureModel>> subscriber = new BaseSubscriber<ApiResult<ShareFeatureModel>>(view, true) {
            @Override
            protected void onSuccess(ApiResult<ShareFeatureModel> result) {
                ShareFeaturePresenter.this.view.showShareFeatures(result.getData());
            }
        };
        ApiClient.subscribeFlowable(flowable, subscriber);
    }
}
