/*
 * A RecyclerView adapter that lists faces, each with a thumbnail, an optional name and a slot for
 * the face chosen to replace it. The caller owns the mutable FaceInfo list. setFeatureMedia2 and
 * clearFeatureMedia change featureMedia on its entries and then notify, so the affected rows
 * rebind. Clicks go to a listener set through setOnItemClickListener, except on joined faces,
 * which only show a toast.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.FaceInfo
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.ui.base.recyclerview.OnItemClickListener2
import com.tellavo.zao.util.toast.Toaster

class FaceListAdapter(
    val items: MutableList<FaceInfo>
) : RecyclerView.Adapter<FaceListAdapter.FaceViewHolder>() {
    /**
     * Null until setOnItemClickListener is called, so clicks before that reach no one.
     */
    private var listener: OnItemClickListener2? = null

    override fun getItemCount(): Int {
        return items.size
    }

    class FaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.face_item_title)
        private val faceView: ImageView = itemView.findViewById(R.id.face_item_faceview)
        private val btnChange: View = itemView.findViewById(R.id.face_item_btn)
        private val chooseFaceWrapper: View = itemView.findViewById(R.id.face_item_choose_face_wrapper)
        private val chooseFace: ImageView = itemView.findViewById(R.id.face_item_choose_face)

        /**
         * Three states are checked in order: a joined face shows its featureUrl image, a face with
         * chosen media shows that media's image path, and otherwise the change button shows while
         * the chosen-face slot is hidden. INVISIBLE keeps each view's space, so the row doesn't
         * change size between states.
         */
        fun bind(info: FaceInfo) {
            // A null or empty name hides the title completely rather than leaving a blank line.
            if (TextUtils.isEmpty(info.name)) {
                title.visibility = View.GONE
            } else {
                title.text = info.name
                title.visibility = View.VISIBLE
            }
            ImageLoader.display(info.thumbnail, faceView, 1, Color.parseColor("#FFFFFFFF"))
            if (info.isJoinFace()) {
                btnChange.visibility = View.INVISIBLE
                chooseFaceWrapper.visibility = View.VISIBLE
                ImageLoader.display(info.featureUrl, chooseFace)
            } else if (info.hasChangeFace()) {
                btnChange.visibility = View.INVISIBLE
                chooseFaceWrapper.visibility = View.VISIBLE
                // Asserts featureMedia is set once hasChangeFace() is true; a null here throws.
                val media = info.featureMedia!!
                ImageLoader.display(media.imagePath, chooseFace)
            } else {
                btnChange.visibility = View.VISIBLE
                chooseFaceWrapper.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_face_item, parent, false)
        return FaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: FaceViewHolder, position: Int) {
        holder.bind(items[position])
        // Joined faces can't be changed, so a tap on one shows a tip toast instead of reaching the
        // listener.
        holder.itemView.setOnClickListener {
            if (items[position].isJoinFace()) {
                Toaster.showResource(R.string.join_can_not_change_tips)
            } else {
                listener?.onItemClick(it, holder.adapterPosition)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener2) {
        this.listener = listener
    }

    /**
     * Sets or clears (null) the chosen media for one row and rebinds only that row. The position
     * must lie within items, or this throws IndexOutOfBoundsException.
     */
    fun setFeatureMedia2(position: Int, media: FeatureMedia?) {
        items[position].featureMedia = media
        notifyItemChanged(position)
    }

    /**
     * Resets every entry and redraws the whole list, since any row may change.
     */
    fun clearFeatureMedia() {
        for (info in items) {
            info.featureMedia = null
        }
        notifyDataSetChanged()
    }

    fun hasFeatureMedia(position: Int): Boolean {
        return (items[position].featureMedia != null)
    }
}
