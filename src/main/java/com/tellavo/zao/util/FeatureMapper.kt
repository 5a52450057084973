/*
 * Converts feature records into FeatureMedia rows and filters feature lists. toFeatureMedia copies
 * the cover, id, time, type and status fields directly. It takes the score from a JSON string
 * embedded in the record. Remote user data is filled in only for features owned by someone else.
 */
package com.tellavo.zao.util

import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.feature.FeatureModel
import com.mm.util.StringUtils2
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.ArrayList

object FeatureMapper {

    val instance: FeatureUtils
        get() = FeatureUtils

    private val decimalFormat: DecimalFormat

    object FeatureUtils {

        fun toFeatureMedia(features: FeatureModel): FeatureMedia {
            val featureMedia = FeatureMedia()
            featureMedia.imagePath = features.featureCover
            featureMedia.featureId = features.featureId
            featureMedia.useTime = features.time
            featureMedia.source = features.featureType
            // This default applies when qualityScoreStr is empty or has no qualityScore key; for
            // example, {"qualityScore":7.25} gives 7.25f. Malformed JSON makes JSONObject throw,
            // and the exception reaches the caller.
            featureMedia.score = 10.0f
            if (!StringUtils2.isEmpty(features.qualityScoreStr)) {
                val obj = JSONObject(features.qualityScoreStr)
                if (obj.has("qualityScore")) {
                    featureMedia.score = obj.getDouble("qualityScore").toFloat()
                }
            }
            // The remote id and name stay unset for the user's own features and for features with
            // no attached user.
            if (!features.isOwner && features.user != null) {
                featureMedia.remoteid = features.user!!.userId
                featureMedia.name = features.user!!.userName
            }
            featureMedia.status = features.status
            featureMedia.is_owner = features.isOwnerVal
            featureMedia.isVerify = features.isVerify
            // 1: the user's own face (a made video asks for feedback), 2: a friend's (it offers sharing to the friend).
            featureMedia.featureOwnerType = if (features.isOwner) 1 else 2
            return featureMedia
        }

        //过滤 只保留状态非0且有远端id的数据
        fun filterFeatures(features: List<FeatureModel>): List<FeatureModel> {
            val list = ArrayList<FeatureModel>()
            for (model in features) {
                // Input order is kept, and a new list is returned without changing the input list.
                if (model.status != 0 && !StringUtils2.isEmpty(model.remoteFeatureId)) {
                    list.add(model)
                }
            }
            return list
        }
    }

    init {
        decimalFormat = DecimalFormat("0.0")
    }
}
