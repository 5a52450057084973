/*
 * Binds one face feature row by picking the image to show and loading it with Glide. When there is
 * no image, it shows a coloured tile with the feature's name instead. The score label is hidden on
 * every bind.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tellavo.zao.R
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ViewUtils

class FeatureMediaViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tag = "FeatureMediaViewHolder"

    private val image: ImageView = findView(R.id.face_media_image) as ImageView
    val checkBox = findView(R.id.face_media_checkbox)
    private val scoreText: TextView = findView(R.id.face_media_score) as TextView
    private val nameText: TextView = findView(R.id.tv_name) as TextView

    fun bindFeature(feature: FeatureMedia) {
        var image = feature.sourceImagePath
        // A face image file for this feature, when it exists on disk, takes precedence over the
        // source image path.
        val faceImg = FilePathUtil.getFaceImgFile(feature.featureId)
        if (faceImg != null && faceImg.exists()) {
            image = faceImg.absolutePath
        }
        if (TextUtils.isEmpty(image)) {
            // Clearing cancels any earlier request on this recycled view, so a late load cannot
            // overwrite the fallback tile.
            Glide.with(this.image).clear(this.image)
            this.image.setBackgroundColor(ViewUtils.getColorById(R.color.color_alert))
            nameText.visibility = View.VISIBLE
            nameText.text = feature.name
        } else {
            nameText.visibility = View.GONE
            nameText.text = ""
            // Loads skip the disk cache and are sized to 200 by 200 pixels. Animated WebP results
            // get a center-crop transform, and other drawable types are left unchanged by that
            // option.
            Glide.with(this.image).load(image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions().override(200, 200))
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(CenterCrop())
                )
                .into(this.image)
        }
        scoreText.visibility = View.GONE
    }
}
