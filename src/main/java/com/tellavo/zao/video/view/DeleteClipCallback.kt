package com.tellavo.zao.video.view

import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.ui.adapter.BaseListAdapter

class DeleteClipCallback<T>(
        private val clip: VideoClip,
        private val context: MakeVideoActivityV2)
    : BaseListAdapter.ItemClickListener<Any> {

    override fun onItemClick(o: Any) {
        val action = o.toString()
        // Matches the chosen action by its label text. Any other choice only closes the dialog.
        // Deleting takes the shown clip out of the favourites.
        if (context.getString(R.string.delete) == action) {
            context.makePresenter.setFavorite(false)
        }

        context.moreActionDialog?.dismiss()
    }
}
