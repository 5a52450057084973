/*
 * Turns each frame's detection result into stored face parameters, beauty warp parameters and
 * makeup settings, all held by one shared instance. update is the per-frame entry point: it drops
 * live faces when none are detected, rematches faces and copies cached attributes only when the
 * face count changes, rebuilds the warp parameters, then flushes any queued makeup. faceParamMap
 * holds the live face and cacheFaceParamMap keeps attributes across face loss. Every write to
 * either map uses the key USER_ID, so each holds at most one entry. makeupLayers and makeupLevel
 * hold makeup requested before any face was cached.
 */
package com.talvetra.doki.media

import android.text.TextUtils
import android.util.Log
import com.core.glcore.vision.FrameResult
import com.talvetra.doki.media.entity.FaceParameter
import com.talvetra.doki.media.entity.MakeupLayer
import com.momocv.SingleFaceInfo
import com.momocv.beauty.BeautyWarpInfo
import com.momocv.beauty.BeautyWarpParams
import com.momocv.beauty.XCameraWarpLevelParams
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * desc : 美颜管理类
 */
class FaceFilterManager private constructor() {

    /** 人脸数缓存 */
    private var lastFaceCount: Int = 0
    /** 待设置的彩妆图层列表 */
    private val makeupLayers: MutableList<MakeupLayer>
    /**
     * Level queued with makeupLayers when no cached face exists yet; update passes it on to
     * setMakeupLayers and then resets it to 0.
     */
    private var makeupLevel = 0
    /** 美颜参数包含的结构体 */
    private val beautyWarpInfo: BeautyWarpInfo
    /** 美颜运算 */
    private val beautyWarpParams: BeautyWarpParams
    /** 以用户ID为Key值保存人脸参数 */
    private val faceParamMap: ConcurrentHashMap<String,FaceParameter>
    /** 缓存的人脸参数 */
    private val cacheFaceParamMap: ConcurrentHashMap<String,FaceParameter>

    /** 所有的人脸属性 */
    val faceParameters: Collection<FaceParameter>
        get() = faceParamMap.values

    /**
     * defaultInstance and instance both return the same holder object.
     */
    companion object {

        /** 默认实例 */
        @JvmStatic
        val defaultInstance: FaceFilterManager
            get() = instance

        /** 用户的唯一标识 */
        private var USER_ID = "USER_ID"

        /**
         * 人脸属性单例
         */
        @JvmStatic
        val instance: FaceFilterManager
            get() = FaceFilterManager.InstanceHolder.INSTANCE

    }

    /**
     * A Kotlin object is initialised on first access, so the constructor runs once, when instance
     * is first read.
     */
    private object InstanceHolder {
        val INSTANCE = FaceFilterManager()
    }

    /**
     * The maps and the list are concurrent collections, but lastFaceCount and makeupLevel are
     * plain fields with no synchronisation.
     */
    init {
        faceParamMap = ConcurrentHashMap()
        cacheFaceParamMap = ConcurrentHashMap()
        makeupLayers = CopyOnWriteArrayList()
        beautyWarpInfo = BeautyWarpInfo()
        beautyWarpParams = BeautyWarpParams()
    }

    /**
     * 根据检测结果更新人脸参数
     *
     * @param mmcvInfo
     */
    fun update(mmcvInfo: FrameResult) {
        // Zero faces or a missing videoInfo counts as face loss: only live faces are cleared, and
        // the cache stays so attributes return when a face reappears.
        if (mmcvInfo.videoInfo == null || mmcvInfo.faceCount == 0) {
            clearFaces()
            return
        }

        // Matching and the cache copy run only when the count changes, e.g. 1 to 2 faces; while
        // the count stays at 1 only updateWarpParams refreshes landmarks.
        if (lastFaceCount != mmcvInfo.faceCount) {
            matchFaceParameters(mmcvInfo)
            processFaces(mmcvInfo)

            // Stored after processing, so the next frame with the same count skips the matching
            // step.
            lastFaceCount = mmcvInfo.faceCount
        }

        updateWarpParams(mmcvInfo)
        // Queued makeup is flushed once a face exists, and the queue is emptied afterwards
        // whatever applyMakeup did with it.
        if (mmcvInfo.faceCount > 0 && faceParamMap.size > 0 && makeupLayers.size > 0) {
            setMakeupLayers(makeupLayers, makeupLevel)
            makeupLayers.clear()
            makeupLevel = 0
        }
    }

    /**
     * 脸部丢失时请清除脸部参数
     */
    fun clearFaces() {
        // The cache is kept, and a count of 0 forces a rematch on the next detection even if the
        // count equals the old one.
        faceParamMap.clear()
        lastFaceCount = 0
    }

    /**
     * Unlike clearFaces, this also drops the cached attributes and the queued makeup.
     * lastFaceCount goes to 0 so faces are matched again on the next frame.
     */
    fun reset() {
        faceParamMap.clear()
        lastFaceCount = 0
        cacheFaceParamMap.clear()
        makeupLayers.clear()
        makeupLevel = 0
    }

    /**
     * Builds one FaceParameter per detected face. A face whose tracking id is already stored is
     * updated in place, keeping its attributes; any other face gets a new entry. faceParamMap is
     * then replaced.
     */
    private fun matchFaceParameters(mmcvInfo: FrameResult) {
        val videoInfo = mmcvInfo.videoInfo
        val mmcvs = videoInfo.facesinfo_
        val faceCnt = mmcvs.size
        val newFaceParams = HashMap<String, FaceParameter>(mmcvs.size)
        for (mmcv in mmcvs) {
            val faceParam = FaceParameter()

            faceParam.landMark104 = mmcv.landmarks_104_
            faceParam.landMark137 = mmcv.landmarks_137_
            faceParam.eulerAngles = mmcv.euler_angles_
            faceParam.faceID = mmcv.tracking_id_
            faceParam.detectTime = System.currentTimeMillis()
            // White finder colour only when more than one face is in the frame; a single face gets
            // an empty colour.
            if (faceCnt > 1) {
                faceParam.finderColor = "#FFFFFF"
            } else {
                faceParam.finderColor  = ""
            }

            // 旋转90度或270度时交换宽高
            val swapSize = mmcvInfo.cropMode % 90 == 0 && mmcvInfo.cropMode % 180 != 0
            // cropMode 90 gives 90%90==0 and 90%180==90, so width takes detectIndex; 270 swaps
            // too; 0 and 180 fail the second test and keep frameIndex as width.
            faceParam.previewWidth = if (swapSize) mmcvInfo.detectIndex else mmcvInfo.frameIndex
            faceParam.previewHeight = if (swapSize) mmcvInfo.frameIndex else mmcvInfo.detectIndex
            // The !! throws if the detector supplied no 104-point landmarks; 137 points are
            // optional and skipped when null. The previous array is passed in as the last
            // argument.
            faceParam.pointVertexCoord104 = FaceLandmarks.normalize(faceParam.landMark104!!,
                    faceParam.previewWidth, faceParam.previewHeight, faceParam.pointVertexCoord104)
            if (faceParam.landMark137 != null) {
                faceParam.pointVertexCoord137 = FaceLandmarks.normalize(faceParam.landMark137!!,
                        faceParam.previewWidth, faceParam.previewHeight, faceParam.pointVertexCoord137)
                faceParam.pointLandMark137 = FaceLandmarks.toTextureCoords(faceParam.landMark137!!,
                        faceParam.previewWidth, faceParam.previewHeight, faceParam.pointLandMark137)
            }
            faceParam.pointLandMark104 = FaceLandmarks.toTextureCoords(faceParam.landMark104!!,
                    faceParam.previewWidth, faceParam.previewHeight, faceParam.pointLandMark104)

            var face : FaceParameter?
            var flag = false
            // Linear search by tracking id. finderColor is only overwritten while the face has not
            // completed detection.
            for (entry in faceParamMap.entries) {
                if (entry.value.faceID != faceParam.faceID) {
                    continue
                }
                face = entry.value
                face.landMark104 = faceParam.landMark104
                face.landMark137 = faceParam.landMark137
                face.eulerAngles = faceParam.eulerAngles
                face.previewWidth = faceParam.previewWidth
                face.previewHeight = faceParam.previewHeight
                if (!face.isFaceDetectComplete) {
                    face.finderColor = faceParam.finderColor
                }
                newFaceParams[entry.key] = face
                flag = true
                break
            }
            if (!flag) {
                // Unmatched faces get a random UUID as userId, which is also their key in
                // newFaceParams.
                faceParam.userId = UUID.randomUUID().toString()
                newFaceParams[faceParam.userId!!] = faceParam
            }
        }

        // All entries are written under USER_ID, so with several faces only the one iterated last
        // remains; HashMap iteration order is unspecified.
        faceParamMap.clear()
        for (entry in newFaceParams.entries) {
            faceParamMap[FaceFilterManager.USER_ID] = entry.value
        }
        newFaceParams.clear()
    }

    /**
     * @param mmcvInfo
     */
    fun processFaces(mmcvInfo: FrameResult) {
        // Must run after matchFaceParameters, which puts the current tracking ids into
        // faceParamMap for findKeyByFaceId to find.
        for (mmcv in mmcvInfo.videoInfo.facesinfo_) {
            updateFaceParameter(mmcv, true)
        }
    }

    /**
     * Copies cached attributes onto the live face when a cache entry exists and marks detection
     * complete. Otherwise it stores the live face itself as the cache entry, so both maps then
     * refer to one object. An unknown tracking id does nothing.
     */
    fun updateFaceParameter(mmcv: SingleFaceInfo, firstDetect: Boolean) {
        val userId = findKeyByFaceId(mmcv.tracking_id_)
        if (!TextUtils.isEmpty(userId)) {
            val face = faceParamMap[userId] ?: return
            if (cacheFaceParamMap.containsKey(USER_ID)) {
                val faceParam = cacheFaceParamMap[USER_ID]!!
                face.userId = faceParam.userId
                face.style = faceParam.style
                face.styleId = faceParam.styleId
                face.styleVersion = faceParam.styleVersion
                face.xCameraWarpLevelParams = faceParam.xCameraWarpLevelParams
                face.makeUp = faceParam.makeUp
                Log.d("MMEdiaSDK","[FilterConfigHelper updateFilterConfig] ")
                face.isParamsChanged = faceParam.isParamsChanged
                face.topLeft = faceParam.topLeft
                face.topRight = faceParam.topRight
                face.bottomLeft = faceParam.bottomLeft
                face.bottomRight = faceParam.bottomRight
                face.age = faceParam.age
                face.gender = faceParam.gender
                face.recognizeNum = faceParam.recognizeNum
                face.skinQuality = faceParam.skinQuality
                face.faceShape = faceParam.faceShape
                face.firstDetect = firstDetect
                // firstDetect comes from the caller, while applicationFirstDetect is always
                // cleared and isFaceDetectComplete always set on this path.
                face.applicationFirstDetect = false
                face.isFaceDetectComplete = true
                face.createTime = System.currentTimeMillis()
                face.data1k = faceParam.data1k
                face.data10k = faceParam.data10k
            } else {
                // Stores a reference, not a copy, so later edits to the live face also show in the
                // cache.
                cacheFaceParamMap[USER_ID] = face
            }
            // Re-keys the face under USER_ID whatever key it was found under.
            faceParamMap.remove(userId)
            faceParamMap[USER_ID] = face
        }
    }

    /**
     * Returns the key of the first face with this tracking id, or an empty string, which the
     * caller tests with TextUtils.isEmpty.
     */
    private fun findKeyByFaceId(faceId: Int): String {
        for (entry in faceParamMap.entries) {
            if (entry.value.faceID == faceId) {
                return entry.key
            }
        }
        return ""
    }

    /**
     * 设置彩妆信息
     * @param layers
     * @param level
     */
    fun setMakeupLayers(layers: List<MakeupLayer>, level: Int) {
        // Always targets the USER_ID entry, the only key either map holds.
        applyMakeup(FaceFilterManager.USER_ID, layers, level)
    }

    /**
     * An empty list is ignored. With no cached face the layers are queued for update; otherwise
     * they are written to the cached and live entries. The level is divided by 100, e.g. 80
     * becomes 0.8f.
     */
    fun applyMakeup(userId: String, layers: List<MakeupLayer>, level: Int) {
        if (layers.size == 0) {
            return
        }
        if (cacheFaceParamMap.isEmpty()) {
            makeupLayers.clear()
            makeupLayers.addAll(layers)
            makeupLevel = level
            return
        }
        if (cacheFaceParamMap.containsKey(userId)) {
            cacheFaceParamMap[userId]!!.makeUp.layersList.clear()
            cacheFaceParamMap[userId]!!.makeUp.layersList.addAll(layers)
            // Only the cache entry also records the first layer under userId in its layers map.
            cacheFaceParamMap[userId]!!.makeUp.layers.put(userId, layers[0])
            cacheFaceParamMap[userId]!!.makeUp.value = level / 100.0f
        }
        if (faceParamMap.containsKey(userId) && faceParamMap[userId] != null) {
            faceParamMap[userId]!!.makeUp.layersList.clear()
            faceParamMap[userId]!!.makeUp.layersList.addAll(layers)
            faceParamMap[userId]!!.makeUp.value = level / 100.0f
        }
    }

    /**
     * Empties the layer lists in both maps and the queue; makeUp.value in the maps is left
     * unchanged.
     */
    fun clearMakeup() {
        if (faceParamMap.containsKey(USER_ID)) {
            faceParamMap[USER_ID]!!.makeUp.layersList.clear()
        }
        if (cacheFaceParamMap.containsKey(USER_ID)) {
            cacheFaceParamMap[USER_ID]!!.makeUp.layersList.clear()
        }
        makeupLayers.clear()
        makeupLevel = 0
    }

    /**
     * 人脸参数更新
     */
    fun updateWarpParams(mmcvInfo: FrameResult) {
        // Runs buildWarpParams for its effects on the face entries and the shared
        // beautyWarpParams; the returned object is not used here.
        if (buildWarpParams(mmcvInfo) != null) {
        }
    }

    private fun buildWarpParams(mmcvInfo: FrameResult): BeautyWarpParams? {
        // Needs a non-null videoInfo; update checks that before calling this.
        if (mmcvInfo.videoInfo.facesinfo_ == null) {
            return null
        }
        val mmcvs = mmcvInfo.videoInfo.facesinfo_
        val faceCount = mmcvs.size
        if (faceCount == 0) {
            return null
        }
        // Image size uses frameIndex and detectIndex unswapped; the landmark size below is swapped
        // for 90 and 270.
        beautyWarpParams.image_width_ = mmcvInfo.frameIndex
        beautyWarpParams.image_height_ = mmcvInfo.detectIndex
        beautyWarpParams.is_stable_ = false
        beautyWarpParams.multifaces_switch_ = true
        beautyWarpParams.fliped_show_ = mmcvInfo.flipped
        beautyWarpParams.warp_type_ = 10
        beautyWarpParams.restore_degree_ = mmcvInfo.cropMode
        beautyWarpParams.rotate_degree_ = mmcvInfo.rotationMode

        beautyWarpParams.face_warp_gradual_switch_ = true
        // The three arrays are reallocated each frame to match the face count, so index i always
        // matches face i.
        beautyWarpParams.warp_level_group_ = arrayOfNulls(mmcvInfo.videoInfo.facesinfo_.size)
        beautyWarpParams.landmarks104_ = arrayOfNulls(mmcvInfo.videoInfo.facesinfo_.size)
        beautyWarpParams.euler_angle_ = arrayOfNulls(mmcvInfo.videoInfo.facesinfo_.size)

        var previewWidth = mmcvInfo.frameIndex
        var previewHeight = mmcvInfo.detectIndex
        // 旋转90度或270度时交换宽高
        if (mmcvInfo.cropMode % 90 == 0 && mmcvInfo.cropMode % 180 != 0) {
            previewWidth = mmcvInfo.detectIndex
            previewHeight = mmcvInfo.frameIndex
        }
        var face: FaceParameter
        for ((index, mmcv) in mmcvs.withIndex()) {
            val faceId = mmcv.tracking_id_
            // A new FaceParameter from here is not stored in faceParamMap; its values live only in
            // this frame's beautyWarpParams arrays.
            face = getOrCreateFaceParameter(faceId)

            face.landMark104 = mmcv.landmarks_104_
            face.landMark137 = mmcv.landmarks_137_
            face.eulerAngles = mmcv.euler_angles_
            face.faceBoundArray = mmcv.face_rect_

            face.pointVertexCoord104 = FaceLandmarks.normalize(face.landMark104!!,
                    previewWidth, previewHeight, face.pointVertexCoord104)
            if (face.landMark137 != null) {
                face.pointVertexCoord137 = FaceLandmarks.normalize(face.landMark137!!,
                        previewWidth, previewHeight, face.pointVertexCoord137)
                face.pointLandMark137 = FaceLandmarks.toTextureCoords(face.landMark137!!,
                        previewWidth, previewHeight, face.pointLandMark137)
            }
            face.pointLandMark104 = FaceLandmarks.toTextureCoords(face.landMark104!!,
                    previewWidth, previewHeight, face.pointLandMark104)

            // 美颜
            face.faceWarpLandMark104 = FaceLandmarks.warpLandmarks(mmcv.landmarks_104_, face.faceWarpLandMark104)

            beautyWarpParams.landmarks104_[index] = face.faceWarpLandMark104
            beautyWarpParams.euler_angle_[index] = mmcv.euler_angles_
            // If any live face is flagged as an error face, the level params come from the stored
            // face at the same index in map order, falling back to this face. Otherwise a clone
            // with eye_size_ set to 0 is used, leaving the stored params untouched.
            if (hasErrorFace()){
                beautyWarpParams.warp_level_group_[index] = faceParameters.elementAtOrNull(index)?.xCameraWarpLevelParams
                        ?: face.xCameraWarpLevelParams
            } else {
                beautyWarpParams.warp_level_group_[index] = face.xCameraWarpLevelParams.clone() as XCameraWarpLevelParams
                beautyWarpParams.warp_level_group_[index]?.eye_size_ = 0f
            }
        }
        return beautyWarpParams
    }

    /**
     * 是否存在错误人脸
     */
    fun hasErrorFace(): Boolean {
        // Scans every face without stopping early; an empty map gives false.
        var hasErrorFace = false
        for (param in faceParameters) {
            if (param.isErrorFace) {
                hasErrorFace = true
            }
        }
        return hasErrorFace
    }

    /**
     * If several faces share the tracking id, the last one iterated wins.
     */
    private fun getOrCreateFaceParameter(faceId: Int): FaceParameter {
        var face: FaceParameter? = null
        for (faceParam in faceParamMap.values) {
            if (faceParam.faceID == faceId) {
                face = faceParam
            }
        }
        if (face == null) {
            face = FaceParameter()
        }
        return face
    }
}
