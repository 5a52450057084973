/*
 * Drives the album-making screen. Each method builds an AlbumApi, AccountApi or TaskApi request,
 * subscribes it through ApiClient, and hands the parsed data to the matching View2 callback. The
 * view and a clip id are fixed at construction; the stored clip id is added to the source-list and
 * make requests, while the other methods use the ids passed in. Failures go to BaseSubscriber's
 * default handling unless an override changes that, as for makeAlbum's two skipped codes and the
 * silent piclook log.
 */
package com.tellavo.zao.album.presenter;

import com.tellavo.zao.album.api.AlbumApi;
import com.tellavo.zao.album.contract.MakeAlbumContract;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.album.AlbumMakeRes;
import com.tellavo.zao.models.album.MakeAlbumListRes;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;

import java.util.ArrayList;

public class MakeAlbumPresenter extends BasePresenter implements MakeAlbumContract.Presenter {
    /**
     * Receives every result and is also passed to each BaseSubscriber.
     */
    private MakeAlbumContract.View2 view;
    private String clipId;

    public MakeAlbumPresenter(MakeAlbumContract.View2 view, String clipId) {
        this.view = view;
        this.clipId = clipId;
    }

    @Override
    public void loadSourceLists(String logmap) {
        // Both loadSourceLists and loadAlbumDetail deliver to onAlbumDetailLoaded, so the view
        // handles the two responses the same way.
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).getSourceLists(logmap, clipId)
                , new BaseSubscriber<ApiResult<MakeAlbumListRes>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<MakeAlbumListRes> result) {
                        MakeAlbumPresenter.this.view.onAlbumDetailLoaded(result.getData());
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        // The default failure handling runs first, then onLoadError tells the view
                        // the load failed.
                        super.onFailure(code, message, dialogInfo);
                        MakeAlbumPresenter.this.view.onLoadError();
                    }
                });
    }

    @Override
    public void loadAlbumDetail(String clipid) {
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).getAlbumDetail(clipid)
                , new BaseSubscriber<ApiResult<MakeAlbumListRes>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<MakeAlbumListRes> result) {
                        MakeAlbumPresenter.this.view.onAlbumDetailLoaded(result.getData());
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        super.onFailure(code, message, dialogInfo);
                        MakeAlbumPresenter.this.view.onLoadError();
                    }
                });
    }

    @Override
    public void makeAlbum(String clipId, String picId, String faceId, Boolean inQueue) {
        view.hideLoading();
        // The boxed flag maps to 1 for true and 0 for false; for example, true sends inQueue=1.
        int isInQueue = 0;
        if (inQueue) {
            isInQueue = 1;
        }
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).makeAlbum(clipId, picId, faceId, this.clipId, isInQueue)
                , new BaseSubscriber<ApiResult<AlbumMakeRes>>(view) {
                    @Override
                    protected void onSuccess(ApiResult<AlbumMakeRes> result) {
                        MakeAlbumPresenter.this.view.onMakeAlbumSuccess(result.getData());
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        // reset runs on every failure, before the code decides whether to show the
                        // default error.
                        MakeAlbumPresenter.this.view.reset();
                        //1005 和 1011 不走默认错误处理
                        if (code != 1005 && code != 1011) {
                            // Any other code, such as 500, still reaches the base handler after
                            // reset; the two listed codes end at reset alone.
                            super.onFailure(code, message, dialogInfo);
                        }
                    }
                });
    }

    @Override
    public void checkMakeAlbum(String taskId) {
        view.hideLoading();
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).checkMakeAlbum(taskId)
                , new BaseSubscriber<ApiResult<AlbumMakeCheckRes>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<AlbumMakeCheckRes> result) {
                        // The task id goes back with the result so the view can match it to its
                        // request; reset follows on success as well as on failure.
                        MakeAlbumPresenter.this.view.onCheckResult(taskId, result.getData());
                        MakeAlbumPresenter.this.view.reset();
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        super.onFailure(code, message, dialogInfo);
                        // A failed check still reports to the view, with null as the result, so
                        // the view learns that the poll ended.
                        MakeAlbumPresenter.this.view.onCheckResult(taskId, null);
                        MakeAlbumPresenter.this.view.reset();
                    }
                });
    }

    @Override
    public void loadToken() {
        // Only success is handled here; failures use the base subscriber's handling.
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).transferTokenSingle()
                , new BaseSubscriber<ApiResult<TokenTransferData>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<TokenTransferData> result) {
                        MakeAlbumPresenter.this.view.onTokenLoaded(result.getData());
                    }
                });
    }

    @Override
    public void loadReportReasons() {
        // "clip" selects the report reasons for clips.
        ApiClient.subscribe(ApiClient.createService(TaskApi.class).getReportConfig("clip")
                , new BaseSubscriber<ApiResult<ArrayList<ReportModel>>>(view) {
                    @Override
                    protected void onSuccess(ApiResult<ArrayList<ReportModel>> result) {
                        MakeAlbumPresenter.this.view.onReportsLoaded(result.getData());
                    }
                });
    }

    @Override
    public void setFavorite(String clipId, boolean favorite) {
        // Holds the request chosen by the flag: addCollect when true, removeCollect when false.
        Flowable<ApiResult<Object>> disposable;
        if (favorite) {
            disposable = ApiClient.createService(TaskApi.class).addCollect(clipId);
        } else {
            disposable = ApiClient.createService(TaskApi.class).removeCollect(clipId);
        }
        ApiClient.subscribe(disposable
                , new BaseSubscriber<ApiResult<Object>>(view, true) {
                    @Override
                    protected void onSuccess(ApiResult<Object> result) {
                        // Echoes the requested state only after the server accepts it, so the view
                        // is not updated on failure.
                        MakeAlbumPresenter.this.view.onFavoriteChanged(favorite);
                    }
                });
    }

    @Override
    public void logPicLook(String clipId, String picId) {
        // A view-tracking request with no UI effect: both callbacks are empty, so neither the
        // result nor an error reaches the view.
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).logPicLook(clipId, picId)
                , new BaseSubscriber<ApiResult<JsonElement>>(view, false) {

                    @Override
                    protected void onSuccess(ApiResult<JsonElement> result) {
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialogInfo) {
                        //失败时不做处理
                    }
                });
    }

    @Override
    public void deletePicture(String clipId, String picId) {
        // Only success notifies the view; a failed delete is left to the base handler.
        ApiClient.subscribe(ApiClient.createService(AlbumApi.class).deletePicture(clipId, picId)
                , new BaseSubscriber<ApiResult<JsonElement>>(view, true) {

                    @Override
                    protected void onSuccess(ApiResult<JsonElement> result) {
                        MakeAlbumPresenter.this.view.onDeleteSuccess();
                    }
                });
    }


}
