/*
 * Opens a detail page for magic-image template clips and loads the presenter with a filtered clip
 * list before base setup runs. Launcher.start packs the clip id, statistics fields and a
 * magic-image flag into an Intent and starts the activity for a result. onCreate reads that id
 * back, keeps only MYYH section items whose clip motuType is MYYH, picks the starting index and
 * passes both to a fresh presenter. updateHeader adds the uploader name and a formatted statistics
 * line to the base header, and findCachedView memoizes view lookups by id.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.data.ListData
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.mvp.BaseView
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.util.MagicImgSectionUtil
import com.tellavo.zao.util.ScreenUtil
import com.tellavo.zao.util.StatisticsTextUtil
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import java.util.HashMap

/**
 * 魔图模板视频详情页
 */
class MyyhMakeVideoActivity : MakeVideoActivityV2() {

    /**
     * View lookups memoized by id; a stored null still counts as a miss, so a view that was absent
     * is looked up again on the next call.
     */
    private var viewCache = HashMap<Int, View?>()

    companion object Launcher {
        // The two statistics extras are added only when non-null, so a receiver finds them absent
        // rather than null; the result comes back under request code 0x111.
        fun start(activity: Activity,
                  clipId: String,
                  sourceType: String,
                  sourceData: String?,
                  statisticLogMap: String?) {
            val intent = Intent(activity, MyyhMakeVideoActivity::class.java)
            intent.putExtra("extra_clip_id", clipId)
            intent.putExtra("statics_source_type", sourceType)
            if (sourceData != null) intent.putExtra("statics_source_data", sourceData)
            if (statisticLogMap != null) intent.putExtra("statistic_log_map", statisticLogMap)
            intent.putExtra("extra_is_magic_image", true)
            activity.startActivityForResult(intent, 0x111)
        }
    }


    private val magicRepository = MagicImgSectionUtil
    /**
     * The presenter is created and loaded before super.onCreate, so it already holds the list and
     * the index when base setup runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val clipId = intent.getStringExtra("extra_clip_id")
        presenter = object : BaseVideoClipPresenter<BaseView>(lifecycle, this) {}
        // If the sections value is null or has no MYYH entry, lists is null and validLists falls
        // back to an empty list.
        val lists = magicRepository.getSections()
                .value?.get(MagicImgType.MYYH.type)?.items
        val validLists = lists?.filter {
            it.clip?.motuType == MagicImgType.MYYH.type
        } ?: emptyList()
        // If clipId matches the third valid item, index is 2; a missing or unmatched id gives -1,
        // which takeIf maps to 0, the first item.
        val index = validLists.indexOfFirst {
            it.clip?.id == clipId
        }.takeIf { it >= 0 } ?: 0
        val listData = ListData<ClipTheme>().apply {
            this.lists = validLists
        }
        presenter?.setCurrentIndex(index)
        presenter?.onClipsLoaded(true, listData)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.activity_myyh_make_video
    private lateinit var lookTimeDescView: TextView

    override fun bindViews() {
        super.bindViews()
        lookTimeDescView = findViewById(R.id.video_look_time_desc)
    }

    override fun updateHeader() {
        super.updateHeader()
        val clip = getCurrentClip()
        val upLoadName = clip?.upload_name
        val statisticsText = clip?.statisticsText
        val statisticsValue = clip?.statisticsValues

        // A null or empty name clears the field; otherwise it is prefixed with "@", so "abc" shows
        // as "@abc".
        if (TextUtils.isEmpty(upLoadName)) {
            getUploadNameView().text = ""
        } else {
            getUploadNameView().text = "@$upLoadName"
        }

        // With empty statistics text the view keeps whatever it showed before, since it is not
        // cleared; otherwise the text is formatted at size 14 in white.
        if (!TextUtils.isEmpty(statisticsText)) {
            lookTimeDescView.text = StatisticsTextUtil.formatText(statisticsText, statisticsValue, 14, ScreenUtil.getColor(R.color.white), false)
        }
    }

    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }
}
