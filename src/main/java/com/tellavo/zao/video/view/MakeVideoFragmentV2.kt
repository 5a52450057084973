/*
 * Shows one clip page on top of VideoPlayFragment. It fills the title, the collapsible intro and a
 * row of face slots from the clip. Tapping a slot stores its position and opens the face chooser.
 * The host forwards the chooser's result to onActivityResult, which fills that slot and refreshes
 * the make button. Making is allowed only once some slot is joined or changed. The request then
 * goes to MakeVideoActivityV2 with the changed faces' media and the face array built here.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.ui.base.recyclerview.OnItemClickListener2
import com.tellavo.zao.ui.choosemedia.ShareFeatureActivity
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.MemoryCache
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.adapter.FaceListAdapter
import org.json.JSONArray

/**
 * One page of the make screen: plays the clip, shows its title and intro, lets the user pick a
 * face for each slot (face chooser, request 272) and sends the make request through the host
 * MakeVideoActivityV2.
 */
open class MakeVideoFragmentV2 : VideoPlayFragment() {

    /**
     * The intro text, a copy used for measuring, the expand and fold buttons, and the expansion
     * state. They are public, and TextVisibilityRunnable receives this fragment.
     */
    var introView: TextView? = null
    var introMeasure: TextView? = null
    var spreadTv: TextView? = null
    var foldTv: TextView? = null
    var isExpanded = false
    var collapsedHeight = 0
    var expandedHeight = -1

    private var titleView: TextView? = null
    private var makeButton: TextView? = null
    private var faceAdapter: FaceListAdapter? = null
    /**
     * Slot tapped last. setSelectedFeature writes the chosen face into this slot when the chooser
     * returns.
     */
    private var facePosition = 0
    /**
     * Set through setClipIndex; updateArguments binds the clip at this index.
     */
    private var clipIndex = 0

    /**
     * Open, so a subclass can supply its own factory that builds another fragment type.
     */
    open class Creator {
        open fun newInstance(clip: VideoClip?, source: String?, logMap: String?, info: String?,
                             categoryId: String?, autoPlay: Boolean): MakeVideoFragmentV2 {
            return MakeVideoFragmentV2().apply { fillArguments(clip, source, logMap, info, categoryId, autoPlay) }
        }
    }

    companion object {
        @JvmField
        val factory = Creator()

        /**
         * Request code for the face chooser. onActivityResult only handles results that carry it.
         */
        const val REQUEST_CHOOSE_FACE = 272
    }

    /**
     * The clip is bound at index 0. The other values are then written into the existing arguments
     * bundle.
     */
    fun fillArguments(clip: VideoClip?, source: String?, logMap: String?, info: String?,
                      categoryId: String?, autoPlay: Boolean) {
        bindClip(0, clip)
        arguments!!.apply {
            putString("source", source)
            putString("log_map", logMap)
            putString("info", info)
            putString("category_id", categoryId)
            putBoolean("auto_play", autoPlay)
        }
    }

    /**
     * Creates a bundle if the fragment has none yet and stores the index in it.
     */
    fun setClipIndex(index: Int) {
        clipIndex = index
        (arguments ?: Bundle()).apply {
            putInt("clip_index", index)
            arguments = this
        }
    }

    /**
     * Binds the clip at clipIndex, so setClipIndex should be called first; otherwise the index is
     * 0.
     */
    fun updateArguments(clip: VideoClip?, joinCode: String?, makeContent: String?, videoTitle: String?,
                        source: String?, isMagicVideo: Boolean) {
        bindClip(clipIndex, clip)
        arguments!!.apply {
            putString("join_code", joinCode)
            putString("make_content", makeContent)
            putString("video_title", videoTitle)
            putString("source", source)
            putBoolean("is_magic_video", isMagicVideo)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_make_video_v2

    override fun initViews(contentView: View) {
        super.initViews(contentView)
        titleView = contentView.findViewById(R.id.video_title)
        introView = contentView.findViewById(R.id.video_intro)
        introMeasure = contentView.findViewById(R.id.video_intro_measure)
        spreadTv = contentView.findViewById(R.id.tv_spread)
        foldTv = contentView.findViewById(R.id.tv_fold)
        makeButton = contentView.findViewById(R.id.fab_make)
        makeButton?.setOnClickListener { triggerSubmitMakeRequest() }
        // Both buttons set the state and run the runnable at once instead of posting it.
        spreadTv?.setOnClickListener { isExpanded = true; TextVisibilityRunnable(this, 0).run() }
        foldTv?.setOnClickListener { isExpanded = false; TextVisibilityRunnable(this, 0).run() }
        // With no clip bound, the title, intro and face row stay empty.
        clip?.let { showClipInfo(contentView, it) }
    }

    private fun showClipInfo(root: View, data: VideoClip) {
        titleView?.text = data.title
        introView?.text = data.desc
        introMeasure?.text = data.desc
        // Posted, so it runs after the intro view has been laid out.
        introView?.post(TextVisibilityRunnable(this, 0))
        // A clip with no faces, or a layout without the list, gets no face row, and the make
        // button is not updated.
        val faces = data.faces ?: return
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerview) ?: return
        val adapter = FaceListAdapter(faces.toMutableList())
        adapter.setOnItemClickListener(object : OnItemClickListener2 {
            // The slot is recorded before the chooser opens, so the returned face lands in the
            // slot that was tapped.
            override fun onItemClick(view: View?, position: Int) {
                facePosition = position
                ShareFeatureActivity.start(requireActivity(), adapter.hasFeatureMedia(position), false,
                        data.allowFriendFeature == 1, "此视频不能使用好友头像", "video")
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        faceAdapter = adapter
        updateMakeButton()
    }

    /**
     * Sets the chosen face for the slot last tapped; a null media clears it.
     */
    fun setSelectedFeature(media: FeatureMedia?) {
        val adapter = faceAdapter ?: return
        // A stale slot index past the end is skipped, but the button state is still refreshed.
        if (facePosition < adapter.itemCount) {
            adapter.setFeatureMedia2(facePosition, media)
        }
        updateMakeButton()
    }

    /**
     * True when at least one slot is a joined face or has a changed face. It returns false when
     * there are no slots.
     */
    private fun hasChosenFace(): Boolean {
        return faceAdapter?.items?.any { it.isJoinFace() || it.hasChangeFace() } == true
    }

    /**
     * Checked twice, once for the enabled state and once for the background, so both always agree.
     */
    private fun updateMakeButton() {
        makeButton?.isEnabled = hasChosenFace()
        makeButton?.setBackgroundResource(if (hasChosenFace()) R.drawable.bg_corner_primary_4_selector else R.drawable.make_btn_bg_disable)
    }

    /**
     * Joined faces send their own feature id, changed faces the chosen media's feature id; other
     * slots are left out.
     */
    fun buildFaceArray(): JSONArray {
        val faceArray = JSONArray()
        faceAdapter?.items?.forEach { face ->
            if (face.isJoinFace()) {
                faceArray.put(CommonUtil.buildFaceJson(face.id, face.featureId))
            } else if (face.hasChangeFace()) {
                faceArray.put(CommonUtil.buildFaceJson(face.id, face.featureMedia!!.featureId))
            }
        }
        return faceArray
    }

    /**
     * Sends the make request for this page's clip through the host activity. Without a chosen
     * face the user is asked to pick one first.
     */
    open fun triggerSubmitMakeRequest() {
        // Without a bound clip nothing happens.
        val data = clip ?: return
        if (!hasChosenFace()) {
            Toaster.show("请先选择面孔")
            return
        }
        // When the host is not MakeVideoActivityV2, the request is dropped silently.
        val host = activity as? MakeVideoActivityV2 ?: return
        // Only changed faces' media are handed over, so joined faces get no stored make record in
        // showMakeResult.
        host.makingFaces = faceAdapter?.items?.mapNotNull { if (it.hasChangeFace()) it.featureMedia else null } ?: emptyList()
        host.submitMake(data, buildFaceArray())
    }

    /**
     * Only asks the intro view for a new layout pass.
     */
    fun invokeSetupAnimators() {
        introView?.requestLayout()
    }

    /**
     * RESULT_OK takes the chosen face from MemoryCache, and a missing face shows an error. A
     * result code of 273 clears the slot.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_FACE) {
            if (resultCode == Activity.RESULT_OK) {
                val media = MemoryCache.get("mem_key_choosed_face") as FeatureMedia?
                if (media == null) {
                    Toaster.show("面孔选择失败")
                    return
                }
                setSelectedFeature(media)
            } else if (resultCode == 273) {
                setSelectedFeature(null)
            }
        }
    }
}
