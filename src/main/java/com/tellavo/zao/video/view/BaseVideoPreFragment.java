/*
 * Gives video preview fragments two helpers: a one-time notice for faces that are not verified,
 * and closing the host screen when it holds a single clip. showUnverifyVideoTip checks each face's
 * feature id against the UnVerifyFeatureRecord table on the io scheduler and stores any id it has
 * not seen. It then hands a single flag back to the main thread, which shows a bottom sheet with a
 * stored text only if something new was stored. Subscriptions live in mTipDisposables, which
 * onDestroy clears so a pending result cannot reach a destroyed fragment. finishIfSingleClip reads
 * the clip list from the host activity as a VideoPreviewAct.
 */
package com.tellavo.zao.video.view;

import android.app.Activity;
import android.text.TextUtils;

import com.tellavo.zao.models.FaceInfo;
import com.tellavo.zao.models.db.UnVerifyFeatureRecord;
import com.tellavo.zao.models.db.UnVerifyFeatureRecordDao;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.web.WebBottomSheet3;
import com.tellavo.zao.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

public abstract class BaseVideoPreFragment extends BaseFragment {
    
    /**
     * Collects every tip subscription so onDestroy can drop them together; clear() disposes them
     * but keeps the container usable.
     */
    private final CompositeDisposable mTipDisposables = new CompositeDisposable();
    
    /**
     * 未认证的fid第一次出现时记录到DB，并弹层提示
     */
    protected void showUnverifyVideoTip(final List<FaceInfo> faceInfos) {
        // An empty list returns before anything is scheduled, so no database query runs.
        if (CollectionUtils.isEmpty((Collection) faceInfos)) {
            return;
        }
        
        mTipDisposables.add(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!CollectionUtils.isEmpty((Collection) faceInfos)) {
                    boolean isAddNewFeatureId = false;
                    for (FaceInfo faceInfo : faceInfos) {
                        //未认证且DB中还没有记录的fid
                        if (faceInfo.getVerifyVal() != 1) {
                            UnVerifyFeatureRecordDao unVerifyFeatureRecordDao =
                                    DatabaseManager.getDaoSession().getUnVerifyFeatureRecordDao();
                            List<UnVerifyFeatureRecord> recordList = unVerifyFeatureRecordDao.queryBuilder()
                                    .where(UnVerifyFeatureRecordDao.Properties.FeatureId.eq(faceInfo.getFeatureId()))
                                    .list();
                            // A row is inserted only when no row with this feature id exists, so a
                            // second call with the same id leaves isAddNewFeatureId false and no
                            // tip appears.
                            if (CollectionUtils.isEmpty((Collection) recordList)) {
                                //保存新来的fid进DB
                                UnVerifyFeatureRecord record = new UnVerifyFeatureRecord();
                                record.setFeatureId(faceInfo.getFeatureId());
                                record.setHasShowTipOnVideoPreAct(1);
                                unVerifyFeatureRecordDao.insertOrReplace(record);
                                
                                isAddNewFeatureId = true;
                            }
                        }
                    }
                    
                    // One value is emitted for the whole list: two unverified faces where only one
                    // id is new still give true.
                    emitter.onNext(isAddNewFeatureId);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isAddNewFeatureId) throws Exception {
                        //如果新添加了数据，就展示文案
                        if (isAddNewFeatureId) {
                            // The tip text comes from key-value storage with an empty default; an
                            // empty value shows no sheet even though new ids were already
                            // recorded.
                            String tips = KvStorage
                                    .getAppString("desc_unverify_video_pre_tip", "");
                            if (!TextUtils.isEmpty(tips)) {
                                WebBottomSheet3
                                        .Companion.show(BaseVideoPreFragment.this, getChildFragmentManager(),
                                        tips, "知道了");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        
                    }
                }));
    }
    
    @Override
    public void onDestroy() {
        // Clears before super so pending tip results are dropped before the fragment is torn down.
        mTipDisposables.clear();
        super.onDestroy();
    }
    
    /**
     * 只有一个视频素材时关闭页面
     */
    protected void finishIfSingleClip() {
        // Without an attached activity there is nothing to close.
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        VideoPreviewAct mAct = (VideoPreviewAct) act;
        List<?> videoList = mAct.getVideoList();
        // Closes only for exactly one clip; an empty list, or two or more clips, keeps the screen
        // open.
        if (!CollectionUtils.isEmpty((Collection) videoList) && videoList.size() == 1) {
            act.finish();
        }
    }
}
