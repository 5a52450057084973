/*
 * Keeps process-wide state for the media-choosing flow in one singleton: the selected media, the
 * media to share and the verification info, held in memory only. It also builds file paths under
 * the app image directory, saves the share feature to key-value storage as JSON, and writes
 * bitmaps to PNG files. clearFeature drops any in-memory media matching a feature id and then
 * posts an event so subscribers can react. The nested FeatureCache gives Java callers static
 * access to the saving and setting methods.
 */
package com.tellavo.zao.ui.choosemedia

import android.graphics.Bitmap
import android.text.TextUtils

import com.galravan.mdlog.MDLog
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.http.crypto.AesKeyDeriver
import com.tellavo.zao.models.account.FeatureInfo
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.choosemedia.tag.TagHolder
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo
import com.tellavo.zao.util.ViewUtils
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.FileOutputStream

object FeatureConfigs {

    /**
     * These three fields live only in memory and start null; saveShareFeature writes to storage
     * separately and does not touch them.
     */
    private var selectedMedia: FeatureMedia? = null
    private var shareMedia: FeatureMedia? = null
    private var verifyInfo: FeatureVerifyInfo? = null

    fun getSelectedMedia(): FeatureMedia? = selectedMedia

    fun setSelectedMedia(fm: FeatureMedia?) {
        selectedMedia = fm
    }

    fun getShareMedia(): FeatureMedia? = shareMedia

    fun setShareMedia(media: FeatureMedia?) {
        shareMedia = media
    }

    fun setVerifyInfo(verifyInfo: FeatureVerifyInfo?) {
        this.verifyInfo = verifyInfo
    }

    fun getVerifyInfo(): FeatureVerifyInfo? = verifyInfo


    fun getFaceInfoPath(): String {
        return "${AppDirs.getImageDir().absolutePath}${File.separator}face_info"
    }

    fun getUploadPath(): String {
        return "${AppDirs.getImageDir().absolutePath}${File.separator}upload"
    }

    fun getTempPrevideoPath(): String {
        return "${AppDirs.getImageDir().absolutePath}${File.separator}temp_prevideo"
    }

    fun getTempPrefix(): String {
        // A prefix, not a full path: callers append their own suffix, so "abc.png" gives <image
        // dir>/temp_abc.png.
        return "${AppDirs.getImageDir().absolutePath}${File.separator}temp_"
    }

    fun getScreenWidth(): Int {
        return ViewUtils.getScreenWidth()
    }

    fun getBeautyPath(): String {
        return "${AppDirs.getImageDir().absolutePath}${File.separator}beauty"
    }

    // The file name is derived from the key rather than using the key directly
    fun getFileForKey(key: String): File {
        return File(
            "${AppDirs.getImageDir().absolutePath}${File.separator}${AesKeyDeriver.derive(
                key
            )}"
        )
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null featureid also clears media whose
     * featureId is null.
     */
    fun clearFeature(featureid: String) {
        shareMedia?.apply {
            if (TextUtils.equals(this.featureId, featureid)) {
                shareMedia = null
            }
        }
        selectedMedia?.apply {
            if (TextUtils.equals(this.featureId, featureid)) {
                selectedMedia = null
            }
        }
        val tag = TagHolder(3)
        tag.tag = featureid
        // The event is posted every time, whether or not any media was cleared.
        EventBus.getDefault().post(tag)

    }

    /**
     * Only featureId and rawThumb, which is stored as imagePath, are kept; other FeatureInfo
     * fields are dropped.
     */
    fun saveShareFeature(featureInfo: FeatureInfo?) {
        if (featureInfo != null) {
            val featureMedia = FeatureMedia()
            featureMedia.featureId = featureInfo?.featureId
            featureMedia.imagePath = featureInfo?.rawThumb

            KvStorage.putAppValue("key_cur_share_feature", Gson().toJson(featureMedia))
        } else {
            // A null input stores an empty string rather than removing the key, so readers must
            // treat "" as no share feature.
            KvStorage.putAppValue("key_cur_share_feature", "")
        }
    }

    fun saveBitmap(file: File, bitmap: Bitmap): Boolean = saveBitmapAsPng(file, bitmap)

    /** Static entry points for Java callers. */
    object FeatureCache {
        @JvmStatic fun saveShareFeature(featureInfo: FeatureInfo?) = FeatureConfigs.saveShareFeature(featureInfo)
        @JvmStatic fun setSelectedMedia(fm: FeatureMedia?) = FeatureConfigs.setSelectedMedia(fm)
        @JvmStatic fun setShareMedia(media: FeatureMedia?) = FeatureConfigs.setShareMedia(media)
        @JvmStatic fun setVerifyInfo(verifyInfo: FeatureVerifyInfo?) = FeatureConfigs.setVerifyInfo(verifyInfo)
    }

    /**
     * Any exception, such as a missing parent directory, is logged and turned into false; use
     * closes the stream on both paths.
     */
    fun saveBitmapAsPng(file: File, bitmap: Bitmap): Boolean {
        var saveSuc = true
        try {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            MDLog.printErrStackTrace("FeatureConfigs", e)
            saveSuc = false
        }
        return saveSuc
    }

}
