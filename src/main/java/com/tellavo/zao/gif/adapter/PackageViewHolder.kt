/*
 * Binds one GIF package cell: its name and four cover thumbnails inside a square item of side
 * thumbSize. bindPackage fills the four slots in order, and loadThumb chooses each slot's image
 * source, corner and request size. One random color is drawn per bind and used as the placeholder
 * for all four slots.
 */
package com.tellavo.zao.gif.adapter

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.ViewUtils

class PackageViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val thumbViews: Array<ImageView?> = arrayOfNulls(4)
    private val itemLayout: LinearLayout = itemView.findViewById(R.id.ll_item)
    private val nameText: TextView = itemView.findViewById(R.id.package_item_name)
    /**
     * Screen width less 64 dp, split in three; for example a 1080 px screen with 64 dp equal to
     * 168 px gives 304.
     */
    private val thumbSize: Int = ((ViewUtils.getScreenWidth() - ViewUtils.dpToPx(64F)) / 3)

    init {
        val layoutParams = LinearLayout.LayoutParams(thumbSize, thumbSize)
        itemLayout.layoutParams = layoutParams

        thumbViews[0] = itemView.findViewById(R.id.package_item_thumb0)
        thumbViews[1] = itemView.findViewById(R.id.package_item_thumb1)
        thumbViews[2] = itemView.findViewById(R.id.package_item_thumb2)
        thumbViews[3] = itemView.findViewById(R.id.package_item_thumb3)
    }

    fun bindPackage(pkg: GifPackage) {
        nameText.text = pkg.name
        // With no cover list, all four thumbs show the plain placeholder.
        val covers = pkg.squareCovers ?: emptyList()
        val bgColor: Int = CommonUtil.getRandomColor()

        val size = covers.size
        // Covers past the fourth are ignored, and each slot without a cover falls back to the
        // background color.
        if (size > 0) {
            loadThumb(0, covers[0].preCover, covers[0].cover, thumbViews[0]!!, bgColor)
        } else {
            loadThumb(0, null, null, thumbViews[0]!!, bgColor)
        }

        if (size > 1) {
            loadThumb(1, covers[1].preCover, covers[1].cover, thumbViews[1]!!, bgColor)
        } else {
            loadThumb(1, null, null, thumbViews[1]!!, bgColor)
        }

        if (size > 2) {
            loadThumb(2, covers[2].preCover, covers[2].cover, thumbViews[2]!!, bgColor)
        } else {
            loadThumb(2, null, null, thumbViews[2]!!, bgColor)
        }

        if (size > 3) {
            loadThumb(3, covers[3].preCover, covers[3].cover, thumbViews[3]!!, bgColor)
        } else {
            loadThumb(3, null, null, thumbViews[3]!!, bgColor)
        }
    }

    private fun loadThumb(
        pos: Int,
        preUrl: String?,
        url: String?,
        imageView: ImageView,
        bgColor: Int
    ) {
        val loader: ImageLoader
        // A preview URL takes priority and is loaded as WebP with the full cover set as its
        // preload URL; without it the cover URL loads directly, and with neither the slot shows
        // only the color.
        if (!TextUtils.isEmpty(preUrl)) {
            loader = ImageLoader.fromUrl(preUrl!!)
                .setWebp(true)
                .setPreloadUrl(url)
                .setPlaceholderColor(bgColor)
        } else if (!TextUtils.isEmpty(url)) {
            loader = ImageLoader.fromUrl(url!!)
                .setPlaceholderColor(bgColor)
        } else {
            loader = ImageLoader.fromDrawable(ColorDrawable(bgColor))
        }
        // Each slot rounds a single corner by 6 dp, and the argument position of that radius
        // differs per slot.
        if (pos == 0) {
            loader.setCornersEach(ViewUtils.dpToPx(6F), 0, 0, 0)
        } else if (pos == 1) {
            loader.setCornersEach(0, ViewUtils.dpToPx(6F), 0, 0)
        } else if (pos == 2) {
            loader.setCornersEach(0, 0, 0, ViewUtils.dpToPx(6F))
        } else {
            loader.setCornersEach(0, 0, ViewUtils.dpToPx(6F), 0)
        }
        // Images are requested at half the item side, for example 152 px for a thumbSize of 304.
        loader.setSize(thumbSize / 2, thumbSize / 2).into(imageView)
    }
}
