/*
 * Routes a goto string to an in-app destination: https addresses open in the web screen, zaoapp
 * addresses are dispatched by host to screens, broadcasts or account work, and anything else shows
 * an unsupported toast. goToWithParams parses the string and hands zaoapp URIs to handleUri, whose
 * when block returns true only when a branch acted; false becomes an error toast. The
 * register_success host starts an Rx chain that exchanges an index, maps the answer to a user-info
 * request and stores the user on the main thread. The registering and registered flags are shared
 * by registerUser and the chain's consumers, so a new request is ignored while one is in flight or
 * after a rejection.
 */
package com.tellavo.zao.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.activity.helper.ActivityMakeHelper
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.LogApi
import com.tellavo.zao.broadcast.BroadcastUtils
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.core.SecurityCollector
import com.tellavo.zao.gif.view.MakeGifActivity
import com.tellavo.zao.material.view.MaterialManagerActivity
import com.tellavo.zao.models.account.User
import com.tellavo.zao.framework.util.ExternalAppLauncher
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.photostudio.launcher.PhotoStudioLauncher
import com.tellavo.zao.setting.view.PrivacySettingActivity
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.main.MainActivity
import com.tellavo.zao.ui.splash.GuestSplashActivity
import com.tellavo.zao.ui.web.IntHolder
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.view.CategoryDetailActivity
import com.tellavo.zao.video.view.MakeVideoActivityV2
import com.tellavo.zao.video.view.VideoSearchActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

object SchemeRouter {

    /**
     * Handle of the current register chain; any previous handle is disposed before a new chain
     * replaces it.
     */
    private var registerDisposable: Disposable? = null
    /**
     * Set before the register chain subscribes and cleared by both consumers, so repeated
     * register_success gotos are ignored while a request is in flight.
     */
    @Volatile
    var registering: Boolean = false
    /**
     * Set only by RegisterErrorConsumer on an ApiException; once true, registerUser returns at
     * once for the rest of the process.
     */
    @Volatile
    var registered: Boolean = false

    /**
     * The register, bind-phone and edit-name addresses match branches in handleUri; upload_auth
     * and report_success have no branch there, so routing them yields false.
     */
    val registerSuccessUrl: String
        get() = "zaoapp://register_success"

    val bindPhoneSuccessUrl: String
        get() = "zaoapp://bindphone_success"

    val editNameSuccessUrl: String
        get() = "zaoapp://editname_success"

    val uploadAuthUrl: String
        get() = "zaoapp://upload_auth"

    val reportSuccessUrl: String
        get() = "zaoapp://report_success"

    /**
     * Checks only the prefix, so any string starting with zaoapp passes, even without the ://
     * separator; null or empty gives false.
     */
    fun isZaoAppUrl(url: String?): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else {
            url!!.startsWith("zaoapp")
        }
    }

    /**
     * Same as goToWithParams with no extra parameters, so every logmap lookup in the handlers sees
     * null.
     */
    @JvmStatic
    fun goTo(context: Context?, goto: String?) {
        goToWithParams(context, goto, null)
    }

    /**
     * 外部跳转
     *
     * @param goto       goto
     * @param queryParams 携带参数
     */
    @JvmStatic
    fun goToWithParams(context: Context?, goto: String?, queryParams: HashMap<String, String>?) {
        if (ZaoLog.isEnabled()) {
            ZaoLog.logError("GotoHandler execute goto=$goto")
        }
        // Falls back to the application context when none is given; the video_clip branch then
        // returns false because it requires an Activity.
        val ctx = context ?: AppDirs.getApplication()
        if (TextUtils.isEmpty(goto)) {
            if (ZaoLog.isEnabled()) {
                Toaster.show("Goto is empty")
            }
            return
        }
        // Schemes are compared exactly: only zaoapp and https are accepted, so an http address,
        // for example, falls to the unsupported toast.
        val uri = Uri.parse(goto)
        if (TextUtils.equals(uri.scheme, "zaoapp")) {
            // False from handleUri means no branch acted; builds with logging enabled show the raw
            // URI, others a generic string resource.
            if (!handleUri(ctx!!, uri, queryParams)) {
                if (ZaoLog.isEnabled()) {
                    Toaster.show("不支持的Goto $uri")
                } else {
                    Toaster.showResource(R.string.goto_wrong)
                }
            }
        } else if (TextUtils.equals(uri.scheme, "https")) {
            WebActivity.openWithTitle(ctx!!, goto, null)
        } else {
            // The resource string is a format pattern filled with the goto text.
            var toast = ctx!!.getString(R.string.goto_not_support)
            toast = String.format(toast, goto)
            Toaster.show(toast)
        }
    }

    /**
     * zaoapp://....
     */
    private fun handleUri(context: Context, uri: Uri, queryParams: HashMap<String, String>?): Boolean {
        // A missing host returns false. Branches that only validate and do not return fall through
        // to the final false, for example gif_package, market or subscribe_profile without their
        // id parameter.
        when (uri.host ?: return false) {
            "video_clip" -> {
                val queryId = uri.getQueryParameter("clip_id")
                // Requires a non-empty clip_id and an Activity context; the logmap entry of
                // queryParams is forwarded for logging.
                if (queryId == null || TextUtils.isEmpty(queryId) || context !is Activity) {
                    return false
                }
                MakeVideoActivityV2.launcher.startWithLogMap(context, queryId, "goto", null, queryParams?.get("logmap"))
                return true
            }

            "main_tab" -> return handleMainTab(context, uri, queryParams)

            "main_tab_recommend" -> {
                MainActivity.start(context)
                return true
            }

            "web_article" -> {
                // The encoded query is appended unchanged to the article page address.
                WebActivity.open(context, "https://portal.example/article.html?" + uri.encodedQuery)
                return true
            }

            "album_clip" -> {
                val indexString = uri.getQueryParameter("index")
                // A missing index defaults to 0.
                val index = if (indexString != null) Integer.parseInt(indexString) else 0
                MakeAlbumActivity.start(context as Activity,
                        uri.getQueryParameter("clip_id"), index, queryParams?.get("logmap"), "goto", null)
                return true
            }
            "gif_package" -> {
                val packageId = uri.getQueryParameter("package_id")
                val activeClipId = uri.getQueryParameter("clip_id")
                if (!TextUtils.isEmpty(packageId)) {
                    MakeGifActivity.startWithClip(context, packageId, activeClipId)
                    return true
                }
            }

            "content_list" -> {
                MaterialManagerActivity.start(context)
                return true
            }

            "content_publish" -> {
                val clipId = uri.getQueryParameter("clip_id")
                val type = uri.getQueryParameter("type")
                // Returns true whenever both parameters are present, even if type is neither album
                // nor video and nothing is launched.
                if (!TextUtils.isEmpty(clipId) && !TextUtils.isEmpty(type)) {
                    if (type == "album") {
                        MakeAlbumActivity.start(context, clipId, 0, true, null, null)
                    }
                    if (type == "video") {
                        MakeVideoActivityV2.launcher.startPublish(context, clipId, null, null, true)
                    }
                    return true
                }
                return false
            }
            "my_video_list" -> return handleMyVideoList(context, uri, queryParams)

            "typed_clip_list" -> return handleTypedClipList(context, uri, queryParams)

            "bindphone_success" -> {
                broadcastBindPhoneSuccess(context)
                return true
            }

            "editname_success" -> {
                broadcastEditNameSuccess(context)
                return true
            }

            "register_success" -> {
                registerUser(context)
                return true
            }

            "official_account_chat" -> {
                MainActivity.startWithTab(context, "friends")
                return true
            }

            "web_page" -> {
                val url = uri.getQueryParameter("url")
                // Only https targets are opened; other schemes or a missing url return false.
                if (url != null && TextUtils.equals(Uri.parse(url).scheme, "https")) {
                    WebActivity.openWithTitle(context, url, null)
                    return true
                }
                return false
            }

            "activity_make" -> {
                // Every query parameter is copied into a map for the make helper.
                val params = parseQueryParams(uri)
                ActivityMakeHelper.submitMake(context as Activity, params)
                return true
            }

            "market" -> {
                val appId = uri.getQueryParameter("app_id")
                if (!TextUtils.isEmpty(appId)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // NEW_TASK lets the intent start from a non-activity context such as the
                    // application.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.parse("market://details?id=$appId")
                    // resolveActivity checks that some installed app handles market: links; if
                    // none does, a web page for the same package id is opened instead.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    } else {
                        // 没有可用的应用市场，直接跳转到网页应用宝页面
                        ExternalAppLauncher.openInApp(context, "https://a.app.qq.com/o/simple.jsp?pkgname=$appId")
                    }
                    return true
                }
            }

            "activity_index" -> {
                val id = uri.getQueryParameter("id")
                ActivityMakeHelper.loadActivityIndex(context as Activity, id)
                return true
            }

            "privacy_and_account_settings" -> {
                val intent2sett = Intent(context, PrivacySettingActivity::class.java)
                context.startActivity(intent2sett)
                return true
            }

            "web_common" -> {
                return handleWebClose(uri)
            }
            "subscribe_profile" -> {
                //订阅页
                val channelId = uri.getQueryParameter("channel_id")
                if (!TextUtils.isEmpty(channelId)) {
                    SubscribeDetailActivity.start(context, channelId)
                    return true
                }
            }
            "gallery_home" -> {
                PhotoStudioLauncher.openStyleOrPreview(context as Activity, uri.getQueryParameter("style_id"))
                return true
            }
        }
        return false
    }

    private fun parseQueryParams(uri: Uri): HashMap<String, String> {
        val queryParams = HashMap<String, String>()
        for (key in uri.queryParameterNames) {
            // getQueryParameter returns the first value for a repeated key, so later duplicates
            // are dropped.
            queryParams[key] = uri.getQueryParameter(key)!!
        }
        return queryParams
    }

    private fun handleWebClose(uri: Uri): Boolean {
        return if ("close" == uri.getQueryParameter("action")) {
            // Subscribers of IntHolder on the default EventBus receive 1 for a close request; any
            // other action value returns false.
            EventBus.getDefault().post(IntHolder(1))
            true
        } else {
            false
        }
    }

    private fun handleMainTab(context: Context?, uri: Uri, queryParams: HashMap<String, String>?): Boolean {
        // The id parameter carries the tab name; empty or missing returns false.
        val tabName = uri.getQueryParameter("id")
        if (!TextUtils.isEmpty(tabName)) {
            MainActivity.startWithTab(context!!, tabName)
            return true
        }
        return false
    }

    private fun handleMyVideoList(context: Context?, uri: Uri, queryParams: HashMap<String, String>?): Boolean {
        val taskid = uri.getQueryParameter("taskid")
        if (!TextUtils.isEmpty(taskid)) {
            // Opens the main screen with the task id and the fixed value 999.
            MainActivity.startWithTaskId(context!!, taskid, 999)
            return true
        }
        return false
    }

    private fun broadcastEditNameSuccess(context: Context?) {
        BroadcastUtils.sendBroadcastAction("account.editname.success")
    }

    private fun handleTypedClipList(context: Context?, uri: Uri, queryParams: HashMap<String, String>?): Boolean {
        val id = uri.getQueryParameter("id")
        val type = uri.getQueryParameter("type")
        val name = uri.getQueryParameter("name")
        val headline = uri.getQueryParameter("headline")
        // Type 3 searches by name; types 1, 2 and 4 open a category detail that needs id; any
        // other type, or a missing required value, returns false.
        if (!TextUtils.isEmpty(type) && type != null) {
            when (type) {
                "3" -> {
                    //"搜索",
                    if (!TextUtils.isEmpty(name)) {
                        VideoSearchActivity.start(context!!, name)
                        return true
                    }
                    return false
                }
                "1", "2", "4" -> {
                    // 4 为话题，其余为标签
                    if (!TextUtils.isEmpty(id)) {
                        // Type 4 is labelled topic, types 1 and 2 tag.
                        val tag = if (TextUtils.equals(type, "4")) "topic" else "tag"
                        val name = if (TextUtils.isEmpty(name)) "" else name
                        // headline falls back to name, and name to an empty string; for example
                        // type=1&id=7&name=Cats opens with headline Cats and label tag.
                        val headline = if (TextUtils.isEmpty(headline)) name else headline
                        CategoryDetailActivity.startWithIds(context!!, id, headline, tag, type, name, queryParams?.get("logmap"))
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun broadcastBindPhoneSuccess(context: Context?) {
        BroadcastUtils.sendBroadcastAction("account.bindphone.success")
    }

    private fun registerUser(context: Context?) {
        // Three guards skip the request: a rejected registration, one already in flight, or a
        // pending guest splash launch.
        if (registered) {
            return
        }
        if (registering) {
            return
        }
        if (GuestSplashActivity.isLaunchPending()) return
        // Set before subscribing; both consumers clear it when the chain ends.
        registering = true
        registerDisposable?.dispose()
        val accountService = ApiClient.createService(AccountApi::class.java)
        // The exchange request and its mapper run on the io scheduler, and results are delivered
        // on the main thread, where the consumers toast and broadcast.
        registerDisposable = accountService.exchangeIndex()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(RegisterMapper())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RegisterSuccessConsumer, RegisterErrorConsumer)
    }

    /**
     * Thrown by RegisterMapper for codes 403 and 1004; only this type makes the error consumer set
     * registered.
     */
    internal class ApiException(message: String) : Exception(message)

    /**
     * On a successful result with a user, stores the user JSON, avatar and account data, saves the
     * share feature and sends a register-success broadcast; otherwise shows a generic failure
     * toast.
     */
    private object RegisterSuccessConsumer : Consumer<ApiResult<User>> {
        override fun accept(t: ApiResult<User>) {
            val user = t.data
            if (t.isSuccess && user != null) {
                KvStorage.putAppValue("account_login_user_data", Gson().toJson(user))
                KvStorage.putAppValue("avatar", user.avatar)
                AccountManager.getInstance().saveUser(user)
                FeatureConfigs.saveShareFeature(user.featureInfo)
                // Share media and verify info are reset to null for the new account.
                FeatureConfigs.setShareMedia(null)
                FeatureConfigs.setVerifyInfo(null)
                BroadcastUtils.sendBroadcastAction("account.register.success")
            } else {
                Toaster.showResource(R.string.error_register_failed)
            }
            // Cleared on every outcome so a later register_success can run again.
            registering = false
        }
    }

    /**
     * Handles errors from any step: an ApiException shows its message, sets registered, turns off
     * remember and broadcasts failure, while other errors, including EmptySource's
     * IllegalStateException, only show the generic toast and leave retry possible.
     */
    private object RegisterErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // 注册失败后报错提示
            ZaoLog.logException("GotoHandler:onRegister fail:", throwable)
            if (throwable is ApiException) {
                Toaster.show(throwable.message)
                registered = true
                AccountManager.getInstance().setRemember(false)
                BroadcastUtils.sendBroadcastAction("account.register.fail")
            } else {
                Toaster.showResource(R.string.error_register_failed)
            }
            registering = false
        }
    }

    /**
     * Turns the exchange result into the user-info request: codes 403 and 1004 raise ApiException;
     * a successful result with data stores the session as userId, passes type, userid and session
     * to the security collector, fires an online log upload, then returns the user-info
     * observable.
     */
    private class RegisterMapper : Function<ApiResult<JsonObject>, ObservableSource<ApiResult<User>>> {
        override fun apply(res: ApiResult<JsonObject>): ObservableSource<ApiResult<User>> {
            if (res.code == 403) {
                throw ApiException("参数错误")
            }
            if (res.code == 1004) {
                throw ApiException("其他端登录")
            }
            val data = res.data
            if (res.isSuccess && data != null) {
                val accountManager = AccountManager.getInstance()
                accountManager.userId = data.get("session").asString
                //收集安全信息
                val type = data.get("type").asString
                val userid = data.get("userid").asString
                val session = data.get("session").asString
                SecurityCollector.collectSecurity(type, userid, session)

                //注册成功，上传联网日志
                val logApi = ApiClient.createService(LogApi::class.java)
                // The log upload runs on its own; EmptyObserver ignores its outcome, which does
                // not affect the register chain.
                ApiClient.subscribe(logApi.sendOnlineLog("online"), EmptyObserver())
                // 获取用户信息
                val accountService = ApiClient.createService(AccountApi::class.java)
                return accountService.userInfoObservable
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
            } else {
                // Any other result ends the chain with an error rather than completing silently.
                return EmptySource
            }
        }

        /**
         * Emits an already disposed handle and then IllegalStateException, so
         * RegisterErrorConsumer runs and clears registering.
         */
        private object EmptySource : ObservableSource<ApiResult<User>> {
            override fun subscribe(observer: Observer<in ApiResult<User>>) {
                observer.onSubscribe(Disposables.disposed())
                observer.onError(IllegalStateException("exchange index failed"))
            }
        }

        /**
         * Discards both outcomes of the online log call.
         */
        private class EmptyObserver : BaseSubscriber<ApiResult<Any>>() {

            override fun onSuccess(t: ApiResult<Any>) {

            }

            override fun onFailure(code: Int, msg: String, data: DialogInfo) {

            }
        }

    }

}
