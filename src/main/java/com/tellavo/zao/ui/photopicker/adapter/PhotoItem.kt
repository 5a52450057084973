/*
 * Renders one gallery photo or video cell in the picker. bind picks an image source and draws the
 * duration label and selection state from the Photo. bindWithPayloads updates only the selection
 * badge from small payloads, so a change in selection does not reload the image. getChangeCallback
 * supplies the holder factory for the layout returned by getLayout.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.ui.photopicker.entity.Photo
import com.talvetra.framework.cement.EpoxyAdapter
import com.talvetra.framework.cement.EpoxyModel
import com.talvetra.framework.cement.EpoxyViewHolder
import java.util.Formatter
import java.util.Locale

class PhotoItem(val photo: Photo) : EpoxyModel<PhotoItem.PhotoViewHolder>() {
    override fun bind(holder: PhotoViewHolder) {
        val imagePath: String
        // Videos and GIFs load from their full path. Still images prefer the thumbnail and fall
        // back to the full path when the thumbnail path is empty.
        if (Photo.isVideo(photo.title)) {
            holder.durationText.visibility = View.VISIBLE
            holder.durationText.text = formatDuration(photo.duration)
            imagePath = photo.path
        } else if(Photo.isGif(photo.title)){
            holder.durationText.visibility = View.GONE
            imagePath = photo.path
        }else{
            holder.durationText.visibility = View.GONE
            imagePath = if(TextUtils.isEmpty(photo.thumbnailPath)){
                photo.path
            }else{
                photo.thumbnailPath
            }
        }
        if(TextUtils.isEmpty(imagePath)){
            ImageLoader.fromUrl(photo.path).setErrorRes(R.drawable.bg_beauty_make_place_holder).into(holder.image)
        }else{
            ImageLoader.fromUrl(imagePath).setErrorRes(R.drawable.bg_beauty_make_place_holder).into(holder.image)
        }
        // The index badge and selected icon show only when the photo is both checked and locked. A
        // checked photo that is not locked is drawn as unselected.
        if (photo.checked && photo.locked) {
            holder.indexText.visibility = View.VISIBLE
            holder.indexText.text = photo.selectedIndex.toString()
            holder.statusIcon.isSelected = true
        } else {
            holder.indexText.visibility = View.GONE
            holder.statusIcon.isSelected = false
        }
    }

    override fun bindWithPayloads(holder: PhotoViewHolder, payloads: MutableList<Any>?) {
        // A String payload equal to payload_normal clears the selection. A Collection whose first
        // element is payload_selected marks the cell selected, and a second element, if present,
        // becomes the badge text; for example, [payload_selected, 3] shows 3. Other payloads are
        // ignored.
        for (payload in payloads!!) {
            when (payload) {
                is String -> {
                    if (TextUtils.equals("payload_normal", payload)) {
                        holder.statusIcon.isSelected = false
                        holder.indexText.visibility = View.GONE
                    }
                }
                is Collection<*> -> {
                    val selectedPayload = payload.toList()
                    if (TextUtils.equals("payload_selected", selectedPayload[0].toString())) {
                        holder.statusIcon.isSelected = true
                        if (selectedPayload.size > 1) {
                            holder.indexText.visibility = View.VISIBLE
                            holder.indexText.text = selectedPayload[1].toString()
                        } else {
                            holder.indexText.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun getChangeCallback(): EpoxyAdapter.ViewHolderCreator<PhotoViewHolder> {
        return EpoxyAdapter.ViewHolderCreator { view: View -> PhotoViewHolder(view) }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_picker
    }

    class PhotoViewHolder(itemView: View) : EpoxyViewHolder(itemView) {
        val flCheck: ViewGroup = itemView.findViewById(R.id.fl_check)
        val image: ImageView = itemView.findViewById(R.id.iv_image)
        val statusIcon: ImageView = itemView.findViewById(R.id.iv_status)
        val durationText: TextView = itemView.findViewById(R.id.tv_video_duration)
        val indexText: TextView = itemView.findViewById(R.id.tv_index)
    }

    /**
     * Turns milliseconds into clock text. For example, 65,000 ms is 65 s and gives 01:05, while
     * 3,725,000 ms is 1 h, 2 min and 5 s and gives 1:02:05. Zero, negative values and values of a
     * full day or more give 00:00.
     */
    private fun formatDuration(duration: Long): String {
        if (duration <= 0 || duration >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        val totalSeconds = duration / 1000
        val divisor = 60
        val seconds = totalSeconds % divisor
        val minutes = (totalSeconds / divisor) % divisor
        val hours = totalSeconds / 3600
        val sb = StringBuilder()
        // Digits are formatted with the device's default locale.
        val formatter = Formatter(sb, Locale.getDefault())
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    companion object {
    }

}
