/*
 * Pairs the presenter and view interfaces of the album-making screen. The presenter starts the
 * requests, and the view receives each outcome through a matching callback, such as makeAlbum
 * leading to onMakeAlbumSuccess and checkMakeAlbum to onCheckResult. View2 also carries the shared
 * ShareContract actions.
 */
package com.tellavo.zao.album.contract;

import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.album.AlbumMakeRes;
import com.tellavo.zao.models.album.MakeAlbumListRes;
import com.tellavo.zao.mvp.LifecycleMvpView;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.ui.share.contract.ShareContract;

import java.util.ArrayList;

public class MakeAlbumContract {
    public interface Presenter extends LifecycleMvpView {

        void loadSourceLists(String logmap);

        void loadAlbumDetail(String clipid);

        /**
         * inQueue is boxed; the implementation turns it into 1 or 0 for the request.
         */
        void makeAlbum(String clipId, String picId, String faceId, Boolean inQueue);

        void checkMakeAlbum(String taskId);

        void loadToken();

        void loadReportReasons();

        void setFavorite(String clipId, boolean love);

        void logPicLook(String clipId, String picId);

        void deletePicture(String clipId, String picId);
    }

    public interface View2 extends MvpCallback, ShareContract.ShareActions {

        void onLoadError();

        void onTokenLoaded(TokenTransferData data);

        void onMakeAlbumSuccess(AlbumMakeRes res);

        void onAlbumDetailLoaded(MakeAlbumListRes data);

        /**
         * res is null when the check request fails, so implementations must handle a null result.
         */
        void onCheckResult(String taskId, AlbumMakeCheckRes res);

        void onReportsLoaded(ArrayList<ReportModel> data);

        void onFavoriteChanged(boolean love);

        void onDeleteSuccess();
    }
}
