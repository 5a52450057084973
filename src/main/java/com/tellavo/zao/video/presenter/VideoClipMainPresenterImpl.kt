/*
 * Shows video categories by first emitting those stored in the local database, then fetching them
 * from the server, saving them back to the database and emitting them again. concat subscribes to
 * the server request only after the database load completes, so the stored list always arrives
 * first, and both are delivered on the main thread.
 */
package com.tellavo.zao.video.presenter

import android.annotation.SuppressLint
import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api.ResultMapper
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.presenter.SearchConfigPresenter
import com.tellavo.zao.database.repository.CategoryRepository
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.contract.CategoryListContract
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class VideoClipMainPresenterImpl(
    view: CategoryListContract.View,
    lifecycle: Lifecycle
) : SearchConfigPresenter<CategoryListContract.View>(view, lifecycle),
    CategoryListContract.Presenter {

    @SuppressLint("CheckResult")
    public override fun loadCategories() {
        val repository = CategoryRepository()
        // The database read runs on the io scheduler and emits one list before completing.
        val loadAll = Observable.create(ObservableOnSubscribe<List<Category>> {
            ZaoLog.logDebug("从DB加载分类----- ")
            it.onNext(repository.loadAll() as List<Category>)
            it.onComplete()
        })
            .subscribeOn(Schedulers.io())
        // The save runs as a separate subscription on the computation scheduler; map returns the
        // downloaded list without waiting for it, and errors from the save do not reach this
        // chain.
        val remote = ApiClient.createService(VideoApiService::class.java)
            .categoryLists
            .map(ResultMapper<PagedResult<Category>>())
            .map(Function<PagedResult<Category>, List<Category>> { data ->
                Observable.create(ObservableOnSubscribe<Any> { subscriber ->
                    ZaoLog.logDebug("保存分类 " + data.lists!!.size + "  " + (Looper.getMainLooper() == Looper.myLooper()))
                    repository.saveAll(data.lists, true)
                    subscriber.onComplete()
                }).subscribeOn(Schedulers.computation()).subscribe()
                data.lists
            })
            .subscribeOn(Schedulers.io())
        // Both the stored list and the downloaded list feed the same consumer, so showCategories
        // can be called more than once. An error calls showNetworkError instead.
        Observable.concat(loadAll, remote)
            .observeOn(AndroidSchedulers.mainThread(),true)
            .subscribe(Consumer<List<Category>> { categories ->
                ZaoLog.logDebug("----onNext " + categories!!.size)
                viewReference?.get()?.showCategories(categories)
            }, Consumer { throwable ->
                ZaoLog.logDebug("----onError " + throwable.message)
                // If the database read fails, concat stops there, so the server request is never
                // made and only this error callback runs.
                viewReference?.get()?.showNetworkError()
            })
    }
}
