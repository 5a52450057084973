/*
 * Turns a photo file into a saved face media item off the main thread. processPhoto shows loading,
 * then on an io thread writes a PNG copy into take_photo, scans it for faces and caches and stores
 * the first result. Back on the main thread it reports one of three outcomes to the attached view.
 * Each subscription goes into the inherited disposables.
 */
package com.tellavo.zao.ui.choosemedia.recorder.presenter;

import android.graphics.Bitmap;

import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.database.repository.FeatureMediaRepository;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.ui.choosemedia.recorder.PhotoEditContract;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderConfig;
import com.tellavo.zao.util.CommonUtil;
import com.mm.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PhotoEditPresenter extends BasePresenter implements PhotoEditContract.Presenter {

    /**
     * Set by attachView and dereferenced at once by processPhoto, so attaching must come first.
     */
    private PhotoEditContract.View2 view;

    @Override
    public void attachView(PhotoEditContract.View2 view) {
        this.view = view;
    }

    @Override
    public void processPhoto(final String photoPath) {
        view.showLoading();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<FeatureMedia>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FeatureMedia>> emitter) throws Exception {
                // Emits a single list; an exception thrown by decodeFeatureMedia is routed by
                // Observable.create to the error consumer.
                emitter.onNext(decodeFeatureMedia(photoPath));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeatureMedia>>() {
                    @Override
                    public void accept(List<FeatureMedia> images) throws Exception {
                        // reset runs on both the success and the error path, before the outcome
                        // callback.
                        view.reset();
                        // Only exactly one face shows a result; an empty list or, e.g., two faces
                        // end in showNoFace, though with two the first was already cached and
                        // saved.
                        if (images != null && images.size() == 1) {
                            view.showFeatureMedia(images.get(0));
                        } else {
                            view.showNoFace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.reset();
                        view.showError();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * 在线程里面执行，解析脸部素材
     */
    private List<FeatureMedia> decodeFeatureMedia(String photoPath) throws Exception {
        // An empty path throws, which surfaces as showError.
        if (StringUtils2.isEmpty(photoPath)) {
            throw new Exception("图片地址为空");
        }

        Bitmap sourcePhoto = BitmapPrivateProtocolUtil.getBitmap(photoPath);

        File takePhotoDir = new File(RecorderConfig.getTakePhotoDir());
        takePhotoDir.mkdirs();
        // The copy is named by the current time in milliseconds, with no extension.
        String destPhoto = new File(takePhotoDir, String.valueOf(new Date().getTime())).getPath();
        boolean copy = FeatureConfigs.INSTANCE.saveBitmapAsPng(new File(destPhoto), sourcePhoto);

        if (!copy) {
            throw new Exception("处理图片出错E1");
        }
        // Faces are scanned from the written copy, not from the original path.
        List<FeatureMedia> images = MMCVHelper.scanImage(destPhoto, true);

        if (images != null && !images.isEmpty()) {
            // The source bitmap is recycled unless a result's face bitmap has the same hash code,
            // which is taken to mean the same bitmap is still in use.
            boolean isRecycle = true;
            for (FeatureMedia image : images) {
                if (image.getFaceBitmap() != null
                        && image.getFaceBitmap().hashCode() == sourcePhoto.hashCode()) {
                    isRecycle = false;
                }
            }
            if (isRecycle) {
                sourcePhoto.recycle();
            }
            // Only the first item is cached and stored, whatever the list size.
            CommonUtil.cacheFeatureFiles(images.get(0));
            new FeatureMediaRepository().save(images.get(0));
            return images;
        }
        return Collections.emptyList();
    }
}
