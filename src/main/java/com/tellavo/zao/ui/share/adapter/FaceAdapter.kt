/*
 * Shows a fixed list of faces in a RecyclerView, with one image per item. Each holder inflates the
 * actor-face layout once. On bind, ImageLoader draws the face's thumbnail into that row's image
 * view.
 */
package com.tellavo.zao.ui.share.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.FaceInfo

class FaceAdapter(private val faces: List<FaceInfo>) :
    RecyclerView.Adapter<FaceAdapter.FaceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaceViewHolder {

        val adapterLayout = LayoutInflater.from(parent.context).inflate(
            R.layout.item_actor_face,
            parent,
            false
        )
        return FaceViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: FaceViewHolder, position: Int) {
        // The list is never replaced, so every position below getItemCount indexes it directly.
        val item = faces[position]

        ImageLoader.display(item.thumbnail,holder.faceImg)
    }

    override fun getItemCount(): Int {
        return faces.size
    }

    class FaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val faceImg: ImageView = itemView.findViewById(R.id.actorFaceImg)
    }
}
