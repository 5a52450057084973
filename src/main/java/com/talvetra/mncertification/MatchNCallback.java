/*
 * Turns a 1:N match response into a MatchResult for a MatchCallback. Errors pass straight through.
 * On success, each returned person id and score becomes one MatchResultItem, kept in response
 * order, and the bean's code and the data's quality code are copied alongside.
 */
package com.talvetra.mncertification;

import com.talvetra.mncertification.network.bean.MatchNResultBean;
import com.dorviria.xscan.net.http.callback.OnResultCallback;

import sdk.face.certification.callback.MatchCallback;
import sdk.face.certification.result.MatchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 1:n比对callback
 */
public class MatchNCallback implements OnResultCallback<MatchNResultBean> {
    public final MNFCService service;
    public final MatchCallback callback;


    public MatchNCallback(MNFCService service, MatchCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    @Override
    public void onSuccess(MatchNResultBean resultBean) {
        // The code is not checked, so a bean with any code reaches onSuccess; null data or a null
        // result list throws NullPointerException, while an empty list gives an empty items list.
        if (callback != null) {
            MatchNResultBean.DataBean bean = resultBean.getData();
            List<MatchNResultBean.DataBean.ResultsBean> results = bean.getResults();
            MatchResult matchResult = new MatchResult();
            List<MatchResult.MatchResultItem> items = new ArrayList<>();
            for (MatchNResultBean.DataBean.ResultsBean result : results) {
                MatchResult.MatchResultItem resultItem = new MatchResult.MatchResultItem();
                resultItem.personId = result.getPersonId();
                resultItem.score = result.getScore();
                items.add(resultItem);
            }

            matchResult.code = resultBean.getCode();
            matchResult.qualityCode = bean.getQualityCode();
            matchResult.results = items;
            callback.onSuccess(matchResult);

        }
    }
}
