/*
 * Loads a studio entrance and a list of photo styles through PhotoStudioApi, keeps the fetched
 * styles and one selected style, and opens a preview activity for that selection. showEmpty
 * replaces the stored list on each success and clears needsReload when the response carries an
 * avatarStatus other than 1; an EventBus TagHolder event with key 2 sets the flag back.
 * openPreview reads that flag together with the selection made by showErrorCode. The instance
 * registers with EventBus in init, and render unregisters it and disposes every pending request,
 * so render has to be the last call.
 */
package com.tellavo.zao.photostudio.presenter

import android.content.Context
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.photostudio.api.PhotoStudioApi
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.photostudio.bean.PhotoStyleResult
import com.tellavo.zao.photostudio.contract.PhotoStudioContract
import com.tellavo.zao.photostudio.view.PhotoAlbumPreviewActivity
import com.tellavo.zao.ui.choosemedia.tag.TagHolder
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The constructor's view receives all UI callbacks, while this class implements StyleListView and
 * maps those interface methods onto the request and selection logic below.
 */
class StyleListPresenter(view: PhotoStudioContract.EntranceView) : BasePresenter(), PhotoStudioContract.StyleListView {
    private val view: PhotoStudioContract.EntranceView = view
    /**
     * Set only by showErrorCode; reloading styles does not clear it.
     */
    private var selectedStyle: PhotoStyle? = null
    /**
     * The same list instance is handed to the view and to the preview activity, and it is cleared
     * and refilled in place on each styles response.
     */
    private val styles: ArrayList<PhotoStyle> = ArrayList()
    /**
     * Holds both requests so render can cancel them; with RxJava, anything added after dispose is
     * disposed right away.
     */
    private val disposables: CompositeDisposable =
        CompositeDisposable()
    /**
     * Starts true, so preview is allowed until a styles response reports a blocking avatarStatus.
     */
    private var needsReload: Boolean = true
    override fun openPreview(context: Context) {
        // While needsReload is false, openPreview shows the add-feature sheet. With no selected style it
        // does nothing at all.
        if (!needsReload) {
            view.showAddFeatureDialog()
        } else if (selectedStyle != null) {
            PhotoAlbumPreviewActivity.start(context, selectedStyle!!.styleId, styles)
        }
    }

    override fun showLoading() {
        // Entrance request: a null result or null data is ignored without notice, and failures get
        // only BaseSubscriber's default handling.
        val service = ApiClient.createService(
            PhotoStudioApi::class.java)
        val single = service.getEntrance()
        val subscriber: BaseSubscriber<ApiResult<PhotoStudioEntrance>> =
            object : BaseSubscriber<ApiResult<PhotoStudioEntrance>>(view) {
                override fun onSuccess(apiResult: ApiResult<PhotoStudioEntrance>?) {
                    if (apiResult != null) {
                        val studioEntrance: PhotoStudioEntrance? = apiResult.data
                        if (studioEntrance != null) {
                            this@StyleListPresenter.view.showEntrance(studioEntrance)
                        }
                    }
                }
            }
        disposables.add(ApiClient.subscribeFlowable(single, subscriber))
    }

    override fun showEmpty() {
        view.hideLoading()
        val service = ApiClient.createService(
            PhotoStudioApi::class.java)
        val single = service.getStyles()
        val subscriber: BaseSubscriber<ApiResult<PhotoStyleResult>> =
            object : BaseSubscriber<ApiResult<PhotoStyleResult>>(view) {
                override fun onSuccess(apiResult: ApiResult<PhotoStyleResult>?) {
                    // The list is cleared even when data or styleList is null, so such a success
                    // shows an empty list.
                    styles.clear()
                    val photoStyles: List<PhotoStyle>? = apiResult?.data?.styleList
                    if (photoStyles != null) {
                        styles.addAll(photoStyles)
                    }
                    this@StyleListPresenter.view.reset()
                    this@StyleListPresenter.view.showStyles(styles)
                    // Any status other than 1 blocks the preview until a feature event arrives
                    val avatarStatus = apiResult?.data?.avatarStatus
                    // For example, avatarStatus 0 sets the flag to false, while 1 or a missing
                    // value leaves it as it was.
                    if (avatarStatus != null && avatarStatus != 1) {
                        needsReload = false
                    }
                }

                override fun onFailure(code: Int, msg: String, dialogInfo: DialogInfo?) {
                    super.onFailure(code, msg, dialogInfo)
                    this@StyleListPresenter.view.reset()
                    this@StyleListPresenter.view.showError(msg, null)
                }
            }
        disposables.add(ApiClient.subscribeFlowable(single, subscriber))
    }

    /**
     * Bounds check: with 3 styles, positions 0 to 2 select a style, and -1 or 3 clear the
     * selection to null.
     */
    override fun showErrorCode(position: Int) {
        val size: Int = styles.size
        selectedStyle = if (position < 0 || size <= position) {
            null
        } else {
            styles[position]
        }
    }

    override fun getSelectedStyle(): PhotoStyle? {
        return selectedStyle
    }

    override fun render() {
        super.render()
        // The instance is unregistered first so no feature event can touch the flag while the
        // requests are torn down.
        EventBus.getDefault().unregister(this)
        if (!disposables.isDisposed()) {
            disposables.dispose()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFeatureEvent(tagHolder: TagHolder?) {
        // EventBus delivers this on the main thread, and only a non-null holder with key 2
        // re-enables preview.
        if (tagHolder != null && tagHolder.key == 2) {
            needsReload = true
        }
    }

    init {
        // Registering here keeps every instance referenced by EventBus until render unregisters
        // it.
        EventBus.getDefault().register(this)
    }
}
