package com.tellavo.zao.video.view

import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.ui.adapter.BaseListAdapter

class DeleteClipCallback<T>(
        private val clip: VideoClip,
        private val context: MakeVideoActivityV2)
    : BaseListAdapter.ItemClickListener<Any> {

    override fun onSelected(o: Any) {
        val action = o.toString()
        // Matches the chosen action by its label text. Any other choice only closes the dialog.
        if (context.getString(R.string.delete) == action) {
            context.onLoadMore().onDeselect(clip.id)
        }

        context.moreActionDialog?.dismiss()
    }
}
