/*
 * Loads the face's raw thumbnail through BeautyFeaturePresenter, which answers with
 * showSegmentResult. That shows the cropped avatar and builds a horizontal BeautyAdapter over the
 * presenter's media list; later changes to the list arrive as showProgress, updateProgress and
 * showFaceRegion. save turns the selected item into a bitmap and hands it to the presenter: as a
 * temporary PNG that replaces the face for type 2, otherwise as a thumbnail. The presenter's
 * completion comes back through showLoading or dismissLoading, which set RESULT_OK and close the
 * screen.
 */
package com.tellavo.zao.ui.choosemedia.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.models.account.FeatureInfo
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.choosemedia.beauty.BeautyAdapter
import com.tellavo.zao.ui.choosemedia.model.MediaItem
import com.tellavo.zao.ui.choosemedia.model.SegmentResult
import com.tellavo.zao.ui.choosemedia.presenter.BeautyFeaturePresenter
import com.tellavo.zao.ui.choosemedia.presenter.ChooseMediaContract

/**
 * Beauty step for a face: shows the cropped avatar with colour backgrounds behind the segmented
 * portrait and the fused frames from the server; "save" uploads the chosen picture as the face's
 * blurred thumbnail. type 1 comes from MyFeatureActivity, type 2 from PreviewActivity.
 */
class BeautyFeatureActivity : BaseActivity(), ChooseMediaContract.ChooseMediaView {

    private val presenter = BeautyFeaturePresenter(this)
    private var featureInfo: FeatureInfo? = null
    private var adapter: BeautyAdapter? = null
    private var segmentResult: SegmentResult? = null
    private lateinit var avatarImg: ImageView
    private lateinit var recyclerView: RecyclerView

    override fun getLayoutId(): Int = R.layout.activity_beauty_feature

    override fun initListeners() {
        super.initListeners()
        featureInfo = intent.getSerializableExtra(KEY_FEATURE_INFO) as FeatureInfo?
        avatarImg = findViewById(R.id.beautyAvatarImg)
        recyclerView = findViewById(R.id.beautyRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<android.view.View>(R.id.beautySaveTv).setOnClickListener { save() }
        val info = featureInfo
        // Without a raw thumbnail there is nothing to segment, so the screen toasts and closes
        // before any load starts.
        if (info?.rawThumb == null) {
            showText("获取失败，请稍后再试")
            finish()
            return
        }
        presenter.loadMedia(info.rawThumb)
    }

    private fun save() {
        // Nothing is saved until a segment result exists and an item is selected.
        val result = segmentResult ?: return
        val item = adapter?.selectedItem ?: return
        // viewType 0 keeps the cropped avatar, 16 paints the portrait onto a colour, and any other
        // item uses its own bitmap; an item without a bitmap saves nothing.
        val bitmap = when (item.viewType) {
            0 -> result.cropBmp
            16 -> compose(result, item)
            else -> item.bitmap ?: return
        }
        // A missing type extra counts as 1, so only an explicit 2 takes the replace path.
        if (intent.getIntExtra(KEY_TYPE, 1) == 2) {
            // A face chosen from the preview becomes the user's face: its blurred thumbnail is
            // uploaded, then the face is set.
            val file = java.io.File(FeatureConfigs.getTempPrefix() + System.currentTimeMillis())
            // The file name is the temp prefix plus the current time in milliseconds. If writing
            // the PNG fails, nothing is sent to the presenter.
            if (FeatureConfigs.saveBitmapAsPng(file, bitmap)) {
                presenter.replaceMedia(featureInfo!!.featureId, file.absolutePath)
            }
        } else {
            presenter.saveThumbnail(featureInfo!!.featureId, bitmap)
        }
    }

    /** The segmented portrait drawn over the swatch colour. */
    private fun compose(result: SegmentResult, item: MediaItem): Bitmap {
        val seg = result.segmentBmp
        // The output has the segmented portrait's size. A new ARGB_8888 bitmap starts transparent,
        // so an item with no colour gives the portrait on a transparent background.
        val out = Bitmap.createBitmap(seg.width, seg.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        item.colorRes?.let { canvas.drawColor(resources.getColor(it)) }
        canvas.drawBitmap(seg, 0f, 0f, null)
        return out
    }

    override fun showSegmentResult(segmentResult: SegmentResult?) {
        if (segmentResult == null) {
            showText("获取人像失败")
            return
        }
        this.segmentResult = segmentResult
        avatarImg.setImageBitmap(segmentResult.cropBmp)
        adapter = BeautyAdapter(this, segmentResult, presenter.getMediaList() as MutableList<MediaItem>, object : BeautyAdapter.ItemListener {
            override fun onItemSelect(oldPosition: Int, newPosition: Int, item: MediaItem): Boolean {
                // Redraws the previously selected row so it no longer shows as selected.
                adapter?.notifyItemChanged(oldPosition)
                return false
            }

            override fun onItemClick(item: MediaItem) {
                // Tapping an item that has a bitmap previews it in the large avatar; an item
                // without one leaves the avatar as it is.
                item.bitmap?.let { avatarImg.setImageBitmap(it) }
            }

            override fun onItemLongClick(position: Int, item: MediaItem) {
            }
        })
        recyclerView.adapter = adapter
        presenter.removeMedia(featureInfo!!.featureId)
    }

    // The adapter holds the presenter's own list, so frames the presenter adds or removes show here.
    override fun showProgress(current: Int, total: Int) {
        adapter?.notifyItemRangeInserted(current, total)
    }

    override fun updateProgress(current: Int, total: Int) {
        adapter?.notifyItemRangeChanged(current, total)
    }

    override fun showFaceRegion(faceW: Int, faceH: Int) {
        adapter?.notifyItemRangeRemoved(faceW + 1, faceH)
    }

    override fun showText(message: String) {
        showToast(message)
    }

    override fun showLoading() {
        // the blurred thumbnail reached the server
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun dismissLoading() {
        // the face is now the user's face: the preview and face screens close, Mine reloads it
        org.greenrobot.eventbus.EventBus.getDefault().post(com.tellavo.zao.ui.choosemedia.tag.TagHolder(2))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        presenter.render()
        super.onDestroy()
    }

    companion object {
        private const val KEY_FEATURE_INFO = "key_feature_info"
        private const val KEY_TYPE = "key_type"

        fun open(type: Int, activity: Activity, featureInfo: FeatureInfo) {
            // type decides the save path in save, and featureInfo must carry rawThumb, or the
            // screen closes at once.
            activity.startActivity(Intent(activity, BeautyFeatureActivity::class.java)
                    .putExtra(KEY_TYPE, type)
                    .putExtra(KEY_FEATURE_INFO, featureInfo))
        }
    }
}
