/*
 * Loads the user's shareable face features and deletes them, keeping the FeatureConfigs selection
 * in step with the server. loadShareFeatures fetches on an IO thread, filters the features and
 * records the two page values. It then picks a selected and shared media before handing the model
 * to the view. deleteFeature removes one feature and then reloads through loadShareFeatures. Both
 * deliver results on the main thread and pass their subscription to BasePresenter's addDisposable.
 * The view may be null, and every use of it is guarded.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.FeatureApi
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.models.feature.ShareFeatureModel
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.util.FeatureMapper
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

class ShareFacePresenter(private val lifecycle: Lifecycle, private val view: ShareFaceContract.ShareFaceView?) : BasePresenter(lifecycle), ShareFaceContract.Presenter {

    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * Both page values are overwritten on each successful load that returns data; a load with null
     * data or an error leaves the previous values in place.
     */
    private var blockedPage: String? = null
    private var facePage: String? = null

    fun setBlockedPage(blockedPage: String?) {
        this.blockedPage = blockedPage
    }

    override fun getFacePage(): String? {
        return facePage
    }

    fun setFacePage(facePage: String?) {
        this.facePage = facePage
    }

    override fun deleteFeature(featureModel: FeatureModel) {
        if (view != null) {
            view.showMessage("删除中...")
        }
        val disposable = ApiClient.createService(FeatureApi::class.java)
                .removeFeatureObservable(featureModel.featureId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<ApiResult<JsonObject>> {
                    // The reload is only subscribed here. Its result comes back on the main thread
                    // after this callback finishes, so applyShareModel then sees the avatar and
                    // feature configs already cleared below.
                    loadShareFeatures("load")
                    if (featureModel.isCurAvatar()) {
                        // Deleting the current avatar also empties the stored avatar value and the
                        // saved share feature.
                        KvStorage.putAppValue("avatar", "")
                        FeatureConfigs.saveShareFeature(null)
                    }
                    FeatureConfigs.clearFeature(featureModel.featureId)
                    EventBus.post(BaseEvent(11, null))
                    if (view != null) {
                        view.openUrl("删除成功")
                    }
                    if (view != null) {
                        view.reset()
                    }
                }, Consumer<Throwable> { throwable ->
                    if (view != null) {
                        view.openUrl("删除失败")
                        view.reset()
                    }
                })
        addDisposable(disposable)
    }

    override fun loadShareFeatures(source: String) {
        val disposable = ApiClient.createService(FeatureApi::class.java).checkCanUse(source)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<ApiResult<ShareFeatureModel>> { shareFeatureModelApiResult ->
                    val shareFeatureModel = shareFeatureModelApiResult.data
                    // With null data, or on an error (which is only printed), the view gets no
                    // update.
                    if (shareFeatureModel != null) {
                        if (shareFeatureModel.features != null) {
                            // Filtering runs before applyShareModel, so only features kept by
                            // FeatureMapper can become the selected or shared media.
                            shareFeatureModel.features = FeatureMapper.instance.filterFeatures(shareFeatureModel.features!!)
                        }
                        setBlockedPage(shareFeatureModel.face_usage_blocked_page)
                        setFacePage(shareFeatureModel.face_usage_page)
                        applyShareModel(shareFeatureModel)
                        if (view != null) {
                            view.showShareFeatures(shareFeatureModel)
                        }
                    }
                }, Consumer<Throwable> { Throwable -> Throwable.printStackTrace() })
        addDisposable(disposable)
    }

    // Selects the current avatar, or else a verified own feature, and shares it if verified
    private fun applyShareModel(shareFeatureModel: ShareFeatureModel) {
        if (FeatureConfigs.getSelectedMedia() == null && shareFeatureModel.features != null && !shareFeatureModel.features!!.isEmpty()) {
            for (feature in shareFeatureModel.features!!) {
                // Example: with features [A owned and verified, B current avatar], A is selected
                // first, then B replaces it and the loop stops. Without B, the first owned
                // verified feature stays, because later ones fail the null check.
                if (feature.isCurAvatar()) {
                    FeatureConfigs.setSelectedMedia(FeatureMapper.instance.toFeatureMedia(feature))
                    break
                }
                if (FeatureConfigs.getSelectedMedia() == null && feature.isOwner && feature.isVerify) {
                    FeatureConfigs.setSelectedMedia(FeatureMapper.instance.toFeatureMedia(feature))
                }
            }
        }
        // Shared media is set only when none exists yet and the selection is verified, so this
        // method never replaces an existing share choice.
        if (FeatureConfigs.getShareMedia() == null && FeatureConfigs.getSelectedMedia() != null && FeatureConfigs.getSelectedMedia()!!.isVerify()) {
            FeatureConfigs.setShareMedia(FeatureConfigs.getSelectedMedia())
        }
    }

    companion object
}
