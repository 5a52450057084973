/*
 * Base presenter that builds an ordered list of video clips from pages of clip themes, skipping
 * themes that are not clips, and tracks a selected index. Subclasses supply loadMore, and
 * loadMoreIfIdle guards it with a loading flag. Each appended page is posted on the event bus as
 * Optional-wrapped clips.
 */
package com.tellavo.zao.video.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.data.ListData
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.common.BaseListContract
import com.tellavo.zao.util.optional.Optional
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import java.lang.ref.WeakReference

abstract class BaseVideoClipPresenter<T : MvpCallback>(lifecycle: Lifecycle, view: T):BasePresenter(lifecycle), BaseListContract.ListPresenter{
    /**
     * Weak, so get() returns null once the view has been collected.
     */
    protected var viewReference: WeakReference<T> = WeakReference(view)
        private set

    var selectedIndex = 0
        private set
    var hasMore = false
    private var clips: MutableList<VideoClip> = ArrayList()
    private var loading = false

    override fun loadData(position: Int) {}
    override fun loadMore() {}


    /**
     * Ignores calls while a page is pending; only handleResult with refresh false clears the flag.
     */
    fun loadMoreIfIdle() {
        if (loading)
            return
        loading = true
        loadMore()
    }

    fun handleResult(refresh: Boolean, result: PagedResult<ClipTheme>) {
        hasMore = result.hasMore()
        if (refresh) {
            clips.clear()
            // A refresh replaces the list and posts nothing; for example, themes [clip A,
            // non-clip, clip B] leave clips [A, B].
            result.lists?.asSequence()?.filter { it.isClip }?.map { it.clip }?.forEach { clips.add(it) }
        } else {
            val optionals = ArrayList<Optional<VideoClip>>()
            result.lists?.asSequence()?.filter { it.isClip }?.map{it.clip}?.forEach {
                optionals.add(Optional.of(it))
                clips.add(it)
            }
            // 加载更多时通知新增的片段
            if (!optionals.isEmpty()) {
                // Event kind 8 carries only the newly added clips, not the whole list.
                EventBus.post(BaseEvent(8, optionals))
            }
            loading = false
        }
    }

    fun setCurrentIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Takes a ready list of themes (e.g. the magic image sections) as if it were a loaded page.
     */
    fun onClipsLoaded(refresh: Boolean, data: ListData<ClipTheme>) {
        // Same filtering as handleResult, but hasMore, loading and the event bus are left
        // untouched.
        if (refresh) clips.clear()
        data.lists?.asSequence()?.filter { it.isClip }?.map { it.clip }?.forEach { clips.add(it) }
    }

    fun selectClip(clipid: String) {
        // The first match wins; with no match, selectedIndex keeps its old value.
        var index = 0
        for (videoClip in clips) {
            if (TextUtils.equals(clipid, videoClip.id)) {
                selectedIndex = index
                break
            }
            index++
        }
    }

    /**
     * Builds a new list wrapping each current clip; it is never null.
     */
    fun clipOptions(): List<Optional<VideoClip>>? {
        val optionals: MutableList<Optional<VideoClip>> =
            ArrayList()
        for (clip in clips) {
            optionals.add(Optional.of(clip))
        }
        return optionals
    }

}
