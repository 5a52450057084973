/*
 * Provides the shared recommendation actions: loading recommended users, ignoring one and sending
 * a friend request, each through SocialApi with results pushed to an optional
 * RecommendContract.View. Loaded recommendations are also saved to RecommendUserRepository, and
 * that cache is read back when the host cannot be resolved. Subscriptions are held in the
 * inherited disposables or handed to subscribeLegacy.
 */
package com.tellavo.zao.ui.friend.recommend

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.database.repository.RecommendUserRepository
import com.tellavo.zao.models.account.User
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.util.toast.Toaster
import com.google.gson.JsonElement
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

open class BaseRecommendPresenter(private val view: RecommendContract.View?) : BasePresenter() {

    open fun loadRecommendUsers() {
        // The request and its disposal run on the IO scheduler, and both consumers run on the main
        // thread, so they can touch the view directly.
        disposables.add(ApiClient.createService(SocialApi::class.java).getRecommendedFriends()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result: ApiResult<PagedResult<User>> ->
                if (result.isSuccess && result.data != null) {
                    val recommendUserList = result.data.lists
                    // Only a successful result with non-null data and a non-null list is shown and
                    // cached; any other result leaves the view as it was.
                    if (recommendUserList != null) {
                        view?.showRecommendUsers(recommendUserList)
                        val repository = RecommendUserRepository()
                        repository.saveRecommendUsers(recommendUserList)
                    }
                }
            }, Consumer { throwable: Throwable ->
                // Offline: fall back to the locally cached recommendations
                if (throwable is UnknownHostException) {
                    val listAllUser = RecommendUserRepository().loadUsers()
                    view?.showRecommendUsers(listAllUser)
                }
            }))
    }

    open fun ignoreUser(user: User) {
        subscribeLegacy(
            ApiClient.createService(SocialApi::class.java)
                .removeRecommendation(user.userId),
            object : ApiResultCallback<JsonElement?>() {
                override fun onSuccess(result: JsonElement?) {
                    view?.onUserUnfollowed(user)
                }

                // Failures are silent, so the view is told only when the removal succeeds.
                override fun onFailure(code: Int, message: String?, t: Throwable?) {}
            })
    }

    open fun addUser(user: User) {
        subscribeLegacy(
            ApiClient.createService(SocialApi::class.java).addFriend(user.userId),
            object : ApiResultCallback<JsonElement?>() {
                override fun onSuccess(result: JsonElement?) {
                    // The relation is set before the response is read, and onFailure resets it to
                    // 0.
                    user.setRelation(2)
                    view?.onUserFollowed(user)
                    try {
                        // A missing or non-object status throws and is swallowed, so tracking is
                        // just skipped; only status 3 triggers it.
                        val status =
                            result?.asJsonObject?.getAsJsonPrimitive("status")?.asInt
                        if (status != null && status == 3) {
                            EventTracker.trackFriendshipBySendingRequest()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                override fun onFailure(code: Int, message: String?, t: Throwable?) {
                    Toaster.show(message)
                    user.setRelation(0)
                }
            })
    }
}
