/*
 * Launch screen that decides where the app goes next. For a logged-in user it shows an ad fragment
 * the first time in the process when AdManager supplies a banner; every other case calls
 * openNextScreen directly. openNextScreen hands push extras to SessionInterceptor and follows a
 * signed goto link if present. Otherwise it opens MainActivity after a config request for
 * logged-in users, or GuestSplashActivity for guests.
 */
package com.tellavo.zao.ui.splash

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.galravan.photon.push.PhotonPushManager
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.http.SessionInterceptor
import com.tellavo.zao.setting.api.SettingApi
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.main.AppConfigManager
import com.tellavo.zao.ui.main.MainActivity
import com.tellavo.zao.ui.splash.cache.AdManager
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.SignatureChecker
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mm.util.thread.MainThreadExecutor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder

class SplashActivity : BaseActivity(), PermissionUtil.RequestCallback {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // shouldAskPhoneStatePermission returns false, so this always goes straight to showSplashAd.
        if (shouldAskPhoneStatePermission()) {
            requestPhoneStatePermission()
        } else {
            showSplashAd()
        }
    }

    private fun requestPhoneStatePermission() {
        val rationale = getString(R.string.permission_phone_state_explanation)
        // Requests READ_PHONE_STATE with its description and rationale, then records in KvStorage
        // that the request was made at launch.
        val permissionList: List<PermissionUtil.Permission> = listOf(PermissionUtil.Permission(
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.permission_phone_state_des),
                rationale
        ))
        PermissionUtil.getInstance().requestPermissions(this, permissionList, rationale, false, this)
        KvStorage.putAppValue("request_phone_state_permission_at_launch_app", true)
    }

    private fun showSplashAd() {
        // The shown flag is set before choosing, so a later call in the same process skips the ad
        // and routes at once. A logged-in user with a banner gets AdFragment and the method stops;
        // a logged-in user without a banner falls through to openNextScreen; a logged-out user is
        // routed immediately.
        if (!isSplashShown()) {
            setSplashShown(true)
            if (AccountManager.getInstance().isLogin) {
                val selectBanner = AdManager.selectBanner()
                if (selectBanner != null) {
                    // Returns without routing. Routing happens only when openNextScreen is called.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.id_splash_root, AdFragment.newInstance(selectBanner))
                            .commit()
                    return
                }
            } else {
                openNextScreen()
                return
            }
        }
        openNextScreen()
    }

    fun openNextScreen() {
        Log.e("ZAO", "build time: 1617011329")
        var scheme: String? = null
        try {
            // Each extra is read in its own try, so a failure leaves only that value null without
            // skipping the rest.
            scheme = intent?.extras?.getString("goto")
        } catch (ignored: Throwable) {
        }
        var schemeSign: String? = null
        try {
            schemeSign = intent?.extras?.getString("gotoSign")
        } catch (ignored: Throwable) {
        }
        if (intent != null) {
            try {
                PhotonPushManager.getInstance().logPushClick(intent)
            } catch (ignored: Throwable) {
            }
        }
        var pushData: String? = null
        try {
            pushData = intent?.extras?.getString("push_data")
        } catch (ignored: Throwable) {
        }
        if (pushData is String && !TextUtils.isEmpty(pushData)) {
            SessionInterceptor.setPushData(pushData)
        }
        var pushTaskId: String? = null
        try {
            pushTaskId = intent?.extras?.getString("push_task_id")
        } catch (ignored: Throwable) {
        }
        if (pushTaskId is String && !TextUtils.isEmpty(pushTaskId)) {
            SessionInterceptor.setPushTaskId(pushTaskId)
        }
        if (scheme is String && !TextUtils.isEmpty(scheme)) {
            val uri = URLDecoder.decode(scheme)
            // The signature is checked against the still-encoded goto value, while the router gets
            // the decoded uri; the activity finishes whether or not the check passes, so an
            // unverified link just closes the splash.
            if (SignatureChecker.verifySignature(scheme, schemeSign)) {
                SchemeRouter.goTo(this, uri)
            }
            finish()
            return
        }
        if (AccountManager.getInstance().isLogin) {
            // Success and failure both open MainActivity, so the config request can delay the
            // switch but never block it. On success, a non-object response is skipped, and tab
            // settings are written only when applyTabControlConfig filled at least one value.
            val observable = ApiClient.createService(SettingApi::class.java).getAppConfig(CollectionUtils.join(listOf("114")))
            val subscriber = object : ApiResultCallback<JsonElement>() {
                override fun onSuccess(element: JsonElement?) {
                    val obj = element as? JsonObject
                    if (obj != null) {
                        val cv = ContentValues()
                        AppConfigManager.applyTabControlConfig(obj, cv)
                        if (cv.size() > 0) {
                            KvStorage.putAppValues(cv)
                        }
                    }
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }

                override fun onFailure(code: Int, errorMsg: String?, e: Throwable?) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
            addDisposable(subscriber)
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber)
        } else {
            // The guest splash shows the tip a restart hands in (e.g. kicked out of chat).
            startActivity(Intent(this, GuestSplashActivity::class.java).putExtra("tip_content", intent?.getStringExtra("tip_content")))
            finish()
        }
    }

    private fun shouldAskPhoneStatePermission(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Tasks posted to MainThreadExecutor under this activity's tag are cancelled on pause and
        // again on destroy.
        MainThreadExecutor.cancelByTag(instanceTag)
    }

    override fun onDestroy() {
        super.onDestroy()
        MainThreadExecutor.cancelByTag(instanceTag)
    }

    /**
     * The back press does nothing on this screen.
     */
    override fun onBackPressed() {}
    /**
     * Both permission outcomes, and the error callback below, continue with showSplashAd whatever
     * was granted.
     */
    override fun onRequestResult(granted: List<String>?, resDenied: List<String>?, grantForever: List<String>?) {
        showSplashAd()
    }

    override fun onRequestError(errorCode: Int, errMsg: String?) {
        showSplashAd()
    }

    companion object {
    }
}
