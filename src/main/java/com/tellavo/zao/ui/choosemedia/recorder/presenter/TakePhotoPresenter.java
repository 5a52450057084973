/*
 * Supplies a demo media file to the view, copied once from a raw resource into the app directory.
 * loadDemoVideo hands over a non-empty existing copy at once. Otherwise it copies
 * R.raw.capture_demo on an io thread and delivers the file on the main thread. attachView must
 * come before loadDemoVideo, since view is dereferenced on both paths.
 */
package com.tellavo.zao.ui.choosemedia.recorder.presenter;

import android.content.res.Resources;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.ui.choosemedia.recorder.TakePhotoContract;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class TakePhotoPresenter extends BasePresenter implements TakePhotoContract.Presenter {

    private TakePhotoContract.View2 view;

    @Override
    public void attachView(TakePhotoContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadDemoVideo() {
        final File demo = new File(FilePathUtil.getZaoDir(), "take_photo_demo");
        // A zero-length file counts as absent and is copied again.
        if (demo.exists() && demo.length() > 0) {
            view.showPhoto(demo);
            return;
        }
        // Exceptions thrown in subscribe, including a failed copy, reach the error consumer.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                Resources resources = AppDirs.getApplication().getResources();

                if (!FileUtils.copyStreamToFile(resources.openRawResource(R.raw.capture_demo), demo)) {
                    throw new Exception("copy raw video failed");
                }

                emitter.onNext(demo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                view.showPhoto(file);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures are only logged; the view receives no callback.
                                MDLog.printErrStackTrace("TakePhotoFragment", throwable);
                            }
                        }
                );

        // Kept in the inherited disposables collection alongside the presenter's other
        // subscriptions.
        disposables.add(disposable);
    }
}
