/*
 * Fetches remote app configuration on background threads and spreads each known section into a
 * ContentValues batch for KvStorage, while some face-check sections are written straight into
 * MMCVHelper fields instead. fetchAppConfigs stores the result through storeConfigs and then posts
 * the raw JSON with its manual flag to configLiveData. fetchUpdateConfig sends its JSON to
 * applyConfigAsync, whose ConfigParseTask decides whether to show an update dialog. The dialog's
 * buttons either record an ignored build with a timestamp or ask for storage permission and queue
 * an APK download. The keys "updata_last_time" and "updata_ignore_version" are shared state:
 * IgnoreVersionClickListener writes them and showUpdateDialog reads them on the next automatic
 * check.
 */
package com.tellavo.zao.ui.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galravan.mdlog.MDLog
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.common.ApkDownloader
import com.tellavo.zao.common.bean.UpdateResponse
import com.tellavo.zao.common.bean.UpdateResponse.UpdateInfo
import com.tellavo.zao.core.ZaoApp
import com.tellavo.zao.database.repository.OfficialAccountRepository
import com.tellavo.zao.models.db.OfficialAccount
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.R
import com.tellavo.zao.setting.api.SettingApi
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.GsonProvider
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.StatisticsReporter
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mm.util.thread.MainThreadExecutor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * App 配置管理器
 * 统一管理 App 配置的拉取、解析和存储
 */
object AppConfigManager {

    // 配置更新通知 LiveData
    private val configLiveData = MutableLiveData<Pair<JsonObject, Boolean>>()

    /**
     * 获取配置更新 LiveData
     */
    fun getConfigLiveData(): LiveData<Pair<JsonObject, Boolean>> {
        // Gives observers a read-only view. Values arrive through postValue from an IO thread, so
        // if several posts land before the main thread dispatches, observers only receive the last
        // one.
        return configLiveData
    }

    /**
     * 拉取更新配置
     */
    fun fetchUpdateConfig() {
        // Only this one section is requested, so UpdateCheckCallback never sees any other section.
        val configList = arrayListOf(
                "109"
        )
        // Both subscription and observation are on IO threads, so the callback runs off the main
        // thread. That is why the result goes through applyConfigAsync before any dialog is built.
        ApiClient.createService(SettingApi::class.java)
                .getAppConfig(CollectionUtils.join(configList))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(UpdateCheckCallback())
    }

    /**
     * 拉取所有应用配置
     */
    fun fetchAppConfigs(manual: Boolean) {
        // The ids are joined into one request argument. Their order does not matter, because
        // storeConfigs checks each section with has(). storeConfigs has no branch for "109", so
        // that section reaches only the LiveData observers.
        val configList = arrayListOf(
                "101",
                "103",
                "104",
                "106",
                "105",
                "109",
                "108",
                "110",
                "111",
                "112",
                "200",
                "201",
                "202",
                "10006",
                "10007",
                "10008",
                "114"
        )
        // The callback runs on an IO thread, so the KvStorage write and the MMCVHelper assignments
        // in storeConfigs both happen off the main thread.
        ApiClient.createService(SettingApi::class.java)
                .getAppConfig(CollectionUtils.join(configList))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(AppConfigCallback(manual))
    }

    /**
     * 应用 Tab 控制配置
     */
    fun applyTabControlConfig(configJson: JsonObject, appValues: ContentValues) {
        // Unlike the other sections, this writes the unprefixed key "switch". If "switch" is
        // missing, get returns null and asInt throws. Inside storeConfigs that failure is caught
        // by its try block.
        if (configJson.has("114")) {
            val tabConfig = configJson["114"].asJsonObject
            tabConfig?.let {
                appValues.put("switch", it["switch"].asInt)
            }
        }
    }

    /**
     * 保存配置到本地存储
     */
    private fun storeConfigs(config: JsonObject) {
        if (ZaoLog.isEnabled()) {
            ZaoLog.logDebug("保存 AppConfigs    $config")
        }
        // Every value goes into this one batch, so KvStorage gets a single putAppValues call at
        // the end instead of one write per key.
        val editor = ContentValues()
        // One try covers every section below. A missing required field throws a
        // NullPointerException and a wrong type throws from the asX accessor, and either way all
        // later sections in the try are skipped. Entries already put stay in the batch and are
        // still saved, because the write happens after the catch.
        try {
            // 应用设置
            if (config.has("101")) {
                editor.put("101_switch", getSwitchValue(config, ""))
            }
            
            // 分享设置
            if (config.has("103")) {
                val shareSetting = config["103"].asJsonObject
                // All six fields are required. JsonObject.get returns null for a missing key, so
                // the asString call on it throws.
                editor.put("103_together", shareSetting["together"].asString)
                editor.put("103_invite_weixin", shareSetting["invite_weixin"].asString)
                editor.put("103_invite_qq", shareSetting["invite_qq"].asString)
                editor.put("103_video_clip", shareSetting["video_clip"].asString)
                editor.put("103_gif_clip", shareSetting["package_clip"].asString)
                editor.put("103_album_images_clip", shareSetting["album_images_clip"].asString)
            }
            
            // 实验室
            if (config.has("104")) {
                // getDebugSwitch gives 0 when "debug_switch" is absent. The security switch is put
                // only when its key is present, so otherwise this batch has no entry for it.
                editor.put("104_debug_switch", getDebugSwitch(config, "104"))
                val labConfig = config["104"].asJsonObject
                if (labConfig.has("android_security_switch")) {
                    editor.put("104_android_security_switch",
                            labConfig["android_security_switch"].asInt)
                }
            }
            
            // Web 协议
            if (config.has("106")) {
                // All seven link fields are required. The JSON key "portrait-rights" uses a
                // hyphen, while the stored key uses an underscore.
                val webConfig = config["106"].asJsonObject
                editor.put("106_copyright", webConfig["copyright"].asString)
                editor.put("106_portrait_rights", webConfig["portrait-rights"].asString)
                editor.put("106_reportuser", webConfig["reportuser"].asString)
                editor.put("106_eula", webConfig["eula"].asString)
                editor.put("106_privacy", webConfig["privacy"].asString)
                editor.put("106_delete_account", webConfig["delete_account"].asString)
                editor.put("106_vip", webConfig["vip"].asString)
            }
            
            // Web 白名单
            if (config.has("105")) {
                val whiteListConfig = config["105"].asJsonObject
                if (whiteListConfig.has("lists")) {
                    // Joins the entries with a trailing comma. For example, ["a","b"] becomes
                    // "a,b,", and an empty array stores "".
                    var listStr = ""
                    val jsonArray = whiteListConfig.getAsJsonArray("lists")
                    for (jsonElement in jsonArray) {
                        listStr += jsonElement.asString + ","
                    }
                    editor.put("web_white_list", listStr)
                }
            }
            
            // 美颜与滤镜参数
            if (config.has("-----")) {
                val filterConfig = config["-----"].asJsonObject
                if (filterConfig != null) {
                    editor.put("", filterConfig[""].asFloat)
                    editor.put("face_thin", filterConfig["face_thin"].asFloat)
                    editor.put("skin", filterConfig["skin"].asString)
                    editor.put("skin_light", filterConfig["skin_light"].asFloat)
                    editor.put("filter_intensity", filterConfig["filter_intensity"].asFloat)
                    editor.put("x_max", filterConfig["x_max"].asInt)
                    editor.put("x_min", filterConfig["x_min"].asInt)
                    editor.put("y_max", filterConfig["y_max"].asInt)
                    editor.put("y_min", filterConfig["y_min"].asInt)
                }
            }
            
            // 人脸验证
            if (config.has("108")) {
                // This section is not persisted. Its values are assigned to MMCVHelper fields in
                // memory and are not added to the batch. The first three fields are required, and
                // each later optional field is assigned only when its key is present.
                val faceConfig = config["108"].asJsonObject
                if (faceConfig != null) {
                    MMCVHelper.matchThreshold = faceConfig["face_recognition_threshold"].asFloat
                    MMCVHelper.minFaceCount = faceConfig["interactive_verify_version"].asInt
                    MMCVHelper.frameStep = faceConfig["interactive_pose_count"].asInt
                    if (faceConfig.has("interactive_pose_timeout")) {
                        MMCVHelper.maxFaceCount = faceConfig["interactive_pose_timeout"].asInt
                    }
                    if (faceConfig.has("android_interactive_timeout")) {
                        MMCVHelper.retryIntervalMs = faceConfig["android_interactive_timeout"].asInt
                    }
                    if (faceConfig.has("android_interactive_verify_report")) {
                        MMCVHelper.defaultRotation = faceConfig["android_interactive_verify_report"].asInt
                    }
                    if (faceConfig.has("android_interactive_verify_report_fail_times")) {
                        MMCVHelper.retryCount = faceConfig["android_interactive_verify_report_fail_times"].asInt
                    }
                    if (faceConfig.has("allowed_face_quailty_flags")) {
                        val faceQualityFlags = faceConfig.getAsJsonArray("allowed_face_quailty_flags")
                        if (faceQualityFlags.size() > 0) {
                            for (jsonElement in faceQualityFlags) {
                                // Each id is added without clearing what a previous fetch added.
                                // How repeated fetches combine depends on the collection type of
                                // MMCVHelper.selectedIds.
                                MMCVHelper.selectedIds.add(jsonElement.asInt)
                            }
                        }
                    }
                    if (faceConfig.has("liveness_frame_requirements")) {
                        val livenessRequirements = faceConfig["liveness_frame_requirements"].asJsonObject
                        if (livenessRequirements != null) {
                            // Only the "interactive" member of the requirements object is read,
                            // and it is required once the object exists.
                            MMCVHelper.qualityThreshold = livenessRequirements["interactive"].asFloat
                        }
                    }
                }
            }
            
            // 隐私协议
            if (config.has("110")) {
                val policyConfig = config["110"].asJsonObject
                if (policyConfig != null) {
                    // Every field of this section is required. "tabs" is stored as JSON text
                    // through toString, so [1,2] becomes "[1,2]" and readers must parse it back.
                    editor.put("110_version", policyConfig["version"].asInt)
                    editor.put("110_need_review", policyConfig["need_review"].asInt)
                    editor.put("110_tabs", policyConfig["tabs"].asJsonArray.toString())
                    editor.put("110_title", policyConfig["title"].asString)
                    editor.put("110_content", policyConfig["content"].asString)
                    editor.put("110_action", policyConfig["action"].asString)
                    editor.put("110_unregister_content", policyConfig["unregister_content"].asString)
                    editor.put("110_unregister_title", policyConfig["unregister_title"].asString)
                    editor.put("110_unregister_url", policyConfig["unregister_url"].asString)
                }
            }
            
            // 人脸验证隐私提示
            if (config.has("111")) {
                val privacyTip = config["111"].asJsonObject
                // The JSON field "desc" is stored under "111_content".
                editor.put("111_title", privacyTip["title"].asString)
                editor.put("111_content", privacyTip["desc"].asString)
                editor.put("", privacyTip[""].asString)
                editor.put("111_face_verify_privacy_tip_title", privacyTip["face_verify_privacy_tip_title"].asString)
                editor.put("111_face_verify_privacy_tip_url", privacyTip["face_verify_privacy_tip_url"].asString)
                editor.put("111_photo_privacy_tip_title", privacyTip["photo_privacy_tip_title"].asString)
                editor.put("111_photo_privacy_tip_url", privacyTip["photo_privacy_tip_url"].asString)
                editor.put("111_album_choose_photo_tip", privacyTip["album_choose_photo_tip"].asString)
                editor.put("111_album_choose_photo_tip_url", privacyTip["album_choose_photo_tip_url"].asString)
            }
            
            // 上传配置
            if (config.has("112")) {
                val videoUploadConfig = config["112"].asJsonObject
                if (videoUploadConfig != null) {
                    // "can_try_date_limit" is read as a Long, while the other two fields are read
                    // as Int and Float.
                    editor.put("112_data_type", videoUploadConfig["data_type"].asInt)
                    editor.put("112_recorder_skin_val", videoUploadConfig["skin_smoothing_amount"].asFloat)
                    editor.put("112_can_try_date_limit", videoUploadConfig["can_try_date_limit"].asLong)
                }
            }
            
            // Tab 控制
            applyTabControlConfig(config, editor)
            
            // 统计配置
            if (config.has("200")) {
                val staticsConfig = config["200"].asJsonObject
                if (staticsConfig != null) {
                    // The three flags are required and stored as raw ints, not as booleans.
                    editor.put("200_hover_clip_thumbnail", staticsConfig["hover_clip_thumbnail"].asInt)
                    editor.put("200_effective_view_video", staticsConfig["effective_view_video"].asInt)
                    editor.put("200_effective_view_album", staticsConfig["effective_view_album"].asInt)
                }
            }
            
            // 媒体上传配置
            if (config.has("201")) {
                val mediaUploadConfig = config["201"].asJsonObject
                // Unlike the other sections, each field here falls back to a default when missing,
                // because get returns null and the elvis takes over. For example,
                // {"max_duration":30} stores 30 for max_duration, 1080 for max_shot_edge, 5 for
                // max_bit_rate and so on. An explicit JSON null is a JsonNull, not null, so asInt
                // throws on it.
                if (mediaUploadConfig.has("video")) {
                    val videoConfig = mediaUploadConfig["video"].asJsonObject
                    if (videoConfig != null) {
                        editor.put("max_shot_edge", videoConfig["max_shot_edge"]?.asInt ?: 1080)
                        editor.put("max_bit_rate", videoConfig["max_bit_rate"]?.asInt ?: 5)
                        editor.put("normal_bit_rate", videoConfig["normal_bit_rate"]?.asInt ?: 3)
                        editor.put("min_duration", videoConfig["min_duration"]?.asInt ?: 5)
                        editor.put("max_duration", videoConfig["max_duration"]?.asInt ?: 60)
                        editor.put("mediacodec_min_short_edge", videoConfig["mediacodec_min_short_edge"]?.asInt ?: 720)
                    }
                }
                if (mediaUploadConfig.has("image")) {
                    val imageConfig = mediaUploadConfig["image"].asJsonObject
                    if (imageConfig != null) {
                        // When "max_edge_scale" is missing, the stored value is 3f.
                        editor.put("max_edge_scale", imageConfig["max_edge_scale"]?.asFloat ?: 3f)
                    }
                }
            }
            
            // 全量分类开关
            if (config.has("202")) {
                val categoryConfig = config["202"].asJsonObject
                val enable = categoryConfig["all_category_switch"].asInt == 1
                // Only exactly 1 counts as enabled, so 0, 2 or -1 all store false. The event
                // carries the new value itself and is posted before the batch reaches KvStorage at
                // the end of this method.
                editor.put("all_category_switch", enable)
                // 通知分类开关变化
                EventBus.post(BaseEvent(7, enable))
            }
            
            // 屏幕配置
            if (config.has("10007")) {
                val securityConfig = config["10007"].asJsonObject
                // All five fields are required. Each int flag becomes true only for 1 and is
                // stored as a Boolean, and the watermark type stays a String.
                val blockScreenshot = securityConfig["system_block_screenshot"].asInt == 1
                val screenshotPunishment = securityConfig["screenshot_punishment"].asInt == 1
                val protectedVideoWatermarkType = securityConfig["protected_video_watermark_type"].asString
                val showGifSaveButton = securityConfig["show_gif_save_button_b250"].asInt == 1
                val useAliyunVerify = securityConfig["use_aliyun_verify"].asInt == 1
                
                editor.put("system_block_screenshot", blockScreenshot)
                editor.put("screenshot_punishment", screenshotPunishment)
                editor.put("protected_video_watermark_type", protectedVideoWatermarkType)
                editor.put("show_gif_save_button_b250", showGifSaveButton)
                editor.put("use_aliyun_verify", useAliyunVerify)
            }
            
            // 图片磨皮配置
            if (config.has("10008")) {
                val roleExpressionConfig = config["10008"].asJsonObject
                // This value goes only into MMCVHelper in memory, and no batch entry is written
                // for it.
                MMCVHelper.expressionThreshold = roleExpressionConfig["skin_smoothing_amount"].asFloat
            }
        } catch (e: Exception) {
            // Reports the failure with the endpoint path and the full stack trace. Execution then
            // continues with section "10006" and the final write.
            MDLog.printErrStackTrace("", e)
            // 上报解析错误
            StatisticsReporter.logResponseParseError(
                "/v1/config/appconfig/index",
                Log.getStackTraceString(e)
            )
        }
        
        // 文案提示配置
        if (config.has("10006")) {
            // This block sits outside the try. If either of the two required desc fields is
            // missing, the exception leaves storeConfigs, skips the KvStorage write and reaches
            // AppConfigCallback.onSuccess before its postValue. The remaining three keys are
            // optional.
            val descTipsConfig = config["10006"].asJsonObject
            if (descTipsConfig.has("first_use_unverified_photo")) {
                editor.put("desc_unverify_video_pre_tip", descTipsConfig["first_use_unverified_photo"].asString)
            }
            editor.put("face_verify_desc_archive", descTipsConfig["face_verify_desc_archive"].asString)
            editor.put("face_verify_desc_normal", descTipsConfig["face_verify_desc_normal"].asString)
            if (descTipsConfig.has("screenshot_punishment_auto_dialog_title")) {
                editor.put("screenshot_punishment_auto_dialog_title", descTipsConfig["screenshot_punishment_auto_dialog_title"].asString)
            }
            if (descTipsConfig.has("screenshot_punishment_auto_dialog_desc")) {
                editor.put("screenshot_punishment_auto_dialog_desc", descTipsConfig["screenshot_punishment_auto_dialog_desc"].asString)
            }
            if (descTipsConfig.has("screenshot_punishment_production_list_desc")) {
                editor.put("screenshot_punishment_production_list_desc", descTipsConfig["screenshot_punishment_production_list_desc"].asString)
            }
        }
        
        // Skips the write when nothing was collected. For example, a response that holds only
        // "108" and "10008" changes MMCVHelper but writes nothing to KvStorage.
        if (editor.size() > 0) {
            KvStorage.putAppValues(editor)
        }
    }

    /**
     * Requires config[configId] to be a JSON object, or asJsonObject throws. Returns its "switch"
     * int, or 0 when that member is absent.
     */
    private fun getSwitchValue(config: JsonObject, configId: String): Int {
        val setting = config[configId].asJsonObject
        return if (setting.has("switch")) {
            setting["switch"].asInt
        } else 0
    }

    /**
     * Follows the same rules as getSwitchValue but reads "debug_switch", again returning 0 when it
     * is absent.
     */
    private fun getDebugSwitch(config: JsonObject, configId: String): Int {
        val setting = config[configId].asJsonObject
        return if (setting.has("debug_switch")) {
            setting["debug_switch"].asInt
        } else 0
    }

    /**
     * 拉取官方账号
     */
    fun fetchOfficialAccounts() {
        // Unlike the config fetches, this one delivers results on the Android main thread. No
        // MvpCallback is attached.
        ApiClient.createService(SocialApi::class.java)
                .getOfficialAccount()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OfficialAccountCallback(null))
    }

    /**
     * 提交配置解析任务
     */
    fun applyConfigAsync(configJson: JsonObject, manual: Boolean) {
        // Passes the parse to MainThreadExecutor rather than running it inline on the IO callback
        // thread, because ConfigParseTask may build and show a dialog.
        MainThreadExecutor.post(ConfigParseTask(configJson, manual))
    }

    /**
     * 更新对话框点击监听
     */
    class IgnoreVersionClickListener(private val update: UpdateInfo) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // These two values let showUpdateDialog suppress automatic prompts for this build for
            // one day after the user ignores it.
            KvStorage.putAppValue("updata_last_time", System.currentTimeMillis())
            KvStorage.putAppValue("updata_ignore_version", update.build)
            dialog!!.dismiss()
        }
    }

    /**
     * 更新下载点击监听
     */
    class UpdateDownloadClickListener(
            private val update: UpdateInfo,
            private val dialog: AlertDialog,
            private val activity: Activity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // A forced update keeps the dialog open, so the user can tap download again, for
            // example after denying permission.
            if (!update.isForceUpdate) {
                dialog.dismiss()
            }
            val permissionName = activity.getString(R.string.permission_storage_des)
            val permissionTips = activity.getString(R.string.permission_common_request_hint, permissionName)
            // The download is queued only when storage permission is granted. A denial does
            // nothing further.
            PermissionUtil.getInstance().requestPermission(activity, PermissionUtil.Permission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissionName,
                    permissionTips
            ), PermissionUtil.SingleResultCallback { granted, never ->
                if (granted) {
                    ApkDownloader.enqueueDownload(update.url)
                    Toaster.show("")
                }
            })
        }
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(updateResponse: UpdateResponse, manual: Boolean) {
        // Shows nothing when there is no top activity or when it is finishing, and a manual check
        // gets no toast in that case either.
        val topActivity = ZaoApp.getTopActivity()
        if (topActivity != null && !topActivity.isFinishing) {
            val update = updateResponse.update
            // 已经是最新版本了
            if (update.build <= 304) {
                if (manual) {
                    Toaster.show("当前已是最新版本")
                }
            } else {
                if (!update.isForceUpdate && !manual) { // 不是强制更新和主动调用的
                    val lastCheckTime = KvStorage.getAppLong("updata_last_time", 0L)
                    val ignoreVersion = KvStorage.getAppInt("updata_ignore_version", 0)
                    // For example, if build 320 was ignored at time T, an automatic check at T+10h
                    // that sees build 320 returns here. The same check seeing build 321, or seeing
                    // build 320 at T+25h, shows the dialog.
                    if (System.currentTimeMillis() - lastCheckTime < 86400000L) {
                        if (ignoreVersion == update.build) {
                            return  // 刚刚检查过，且忽略了本次更新，一天内则直接不做处理
                        }
                    }
                }
                // The positive button gets a null listener here and its real listener after
                // show(). A listener set directly on the Button replaces the builder's automatic
                // dismiss, so a forced update stays open. getButton returns null before show(),
                // which is why that step comes last.
                val alertDialog = AlertDialog.Builder(topActivity)
                        .setTitle(update.title)
                        .setMessage(update.content)
                        .setPositiveButton("", null)
                if (!update.isForceUpdate) {
                    alertDialog.setNegativeButton("", IgnoreVersionClickListener(update))
                }
                val dialog = alertDialog.create()
                // Back presses and touches outside the dialog do not close it, so it can only be
                // closed through its buttons.
                dialog.setCancelable(false)
                dialog.show()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(UpdateDownloadClickListener(update, dialog, topActivity))
            }
        }
    }

    /**
     * 配置解析任务
     */
    class ConfigParseTask(private val config: JsonObject, private val manual: Boolean) : Runnable {
        override fun run() {
            try {
                if (config.has("109")) {
                    // Gson maps the "109" section onto UpdateResponse. A null result or a null
                    // update field means there is nothing to offer.
                    val updateResponse = GsonProvider.getGson().fromJson(config["109"], UpdateResponse::class.java)
                    if (updateResponse == null || updateResponse.update == null) {
                        if (manual) {
                            Toaster.show("当前已是最新版本")
                        }
                    } else {
                        showUpdateDialog(updateResponse, manual)
                    }
                }
            } catch (e: Exception) {
                // Any parse or dialog error is only logged, and the user gets no feedback.
                MDLog.printErrStackTrace("", e)
            }
        }
    }

    /**
     * 更新检查回调
     */
    class UpdateCheckCallback : ApiResultCallback<JsonElement>() {
        override fun onSuccess(result: JsonElement?) {
            // Results that are not JSON objects, including null, are dropped silently.
            if (result !is JsonObject) {
                return
            }
            // Always passes manual = true. Checks through fetchUpdateConfig therefore skip the
            // one-day ignore window and show the "latest version" toast.
            applyConfigAsync(result, true)
        }

        /**
         * Network and server failures are ignored, so no dialog or toast appears.
         */
        override fun onFailure(code: Int, message: String?, throwable: Throwable?) {}
    }

    /**
     * 应用配置回调
     */
    class AppConfigCallback(private val manual: Boolean) : ApiResultCallback<JsonElement>() {
        override fun onSuccess(result: JsonElement?) {
            if (result !is JsonObject) {
                return
            }
            // Storing comes before posting, so observers only hear about a result after its values
            // are in KvStorage. If storeConfigs throws from section "10006", nothing is posted.
            storeConfigs(result)  // 保存下来本地
            configLiveData.postValue(Pair(result, manual))
        }

        override fun onFailure(code: Int, message: String?, throwable: Throwable?) {}
    }

    /**
     * 官方账号回调
     */
    class OfficialAccountCallback(mvpCallback: MvpCallback?) : BaseSubscriber<ApiResult<PagedResult<OfficialAccount>>>(mvpCallback) {
        override fun onSuccess(result: ApiResult<PagedResult<OfficialAccount>>?) {
            // Assumes result is non-null. A null data or lists field, or an empty list, leaves the
            // repository untouched.
            result!!.data?.lists?.let { lists ->
                if (lists.isNotEmpty()) {
                    OfficialAccountRepository().saveAll(lists, true)
                }
            }
        }

        /**
         * Failures are ignored, and any accounts saved earlier stay unchanged.
         */
        override fun onFailure(code: Int, msg: String?, data: DialogInfo?) {}
    }
}
