/*
 * Preview screen of one photo-studio style, acting as the view side of StylePreviewPresenter. The
 * start helper passes a style id and the style list; initData hands both to the presenter, which
 * calls back showCover and showEnergyMsg. Make and save clicks go to the presenter. A task that
 * TaskManager reports finished carries the made photo's address and frame size, which are passed
 * to the presenter's showImage. The task listener is added in initListeners and removed in
 * onDestroy.
 */
package com.tellavo.zao.photostudio.view

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.photostudio.contract.StyleDetailContract
import com.tellavo.zao.photostudio.presenter.StylePreviewPresenter
import com.tellavo.zao.photostudio.task.PhotoStudioTaskProgress
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.task.UiTaskListener
import com.tellavo.zao.ui.base.BaseActivity

/**
 * Preview of one photo-studio style: its cover and energy text, making a photo with it and saving
 * the made photo.
 */
class PhotoAlbumPreviewActivity : BaseActivity(), StyleDetailContract.DetailPresenter {

    companion object {
        fun start(context: Context, styleId: String, styles: ArrayList<PhotoStyle>) {
            val intent = Intent(context, PhotoAlbumPreviewActivity::class.java)
            intent.putExtra("key_style_id", styleId)
            intent.putParcelableArrayListExtra("key_styles", styles)
            context.startActivity(intent)
        }
    }

    /**
     * Built with this screen as its view when the screen is constructed, so it exists before
     * initListeners wires the clicks.
     */
    private val presenter = StylePreviewPresenter(this)
    private lateinit var coverImage: ImageView
    private lateinit var resultImage: ImageView
    private lateinit var energyText: TextView
    private lateinit var saveText: TextView
    /**
     * Address of the made photo; save clicks do nothing while it is null.
     */
    private var imageUrl: String? = null
    private val taskListener = PhotoTaskListener(this)

    override fun getLayoutId(): Int = R.layout.activity_photo_album_preview

    override fun initListeners() {
        super.initListeners()
        coverImage = findViewById(R.id.iv_cover)
        resultImage = findViewById(R.id.iv_result)
        energyText = findViewById(R.id.tv_energy)
        saveText = findViewById(R.id.tv_save)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_make).setOnClickListener { presenter.makeImage() }
        saveText.setOnClickListener { imageUrl?.let { presenter.saveImage(it) } }
        // Registered here and removed in onDestroy, so the listener does not outlive the screen.
        TaskManager.getInstance().addListener(taskListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        TaskManager.getInstance().removeListener(taskListener)
    }

    override fun initData() {
        super.initData()
        // A missing list becomes an empty one; the style id extra may still be null.
        val styles = intent.getParcelableArrayListExtra<PhotoStyle>("key_styles") ?: ArrayList()
        presenter.setStyles(styles, intent.getStringExtra("key_style_id"))
    }

    override fun showCover(coverUrl: String?) {
        ImageLoader.fromUrl(coverUrl).into(coverImage)
    }

    override fun showEnergyMsg(energyMsg: String?) {
        energyText.text = energyMsg
    }

    override fun showImage(imageUrl: String, width: Int, height: Int) {
        this.imageUrl = imageUrl
        resultImage.visibility = View.VISIBLE
        saveText.visibility = View.VISIBLE
        // Enabled again for each new photo, and onImageSaved disables it after a save.
        saveText.isEnabled = true
        ImageLoader.fromUrl(imageUrl).into(resultImage)
    }

    override fun onImageSaved(label: String) {
        saveText.isEnabled = false
    }

    override fun saveStyle(msg: String?, name: String?) {
        // Falls back to the generic failure text when the message is null or empty.
        showToast(if (TextUtils.isEmpty(msg)) getString(R.string.make_fail) else msg)
    }

    override fun renameStyle(msg: String?, name: String?) {
        showToast(if (TextUtils.isEmpty(msg)) getString(R.string.make_fail) else msg)
    }

    /**
     * Shows the photo of a finished photo studio task (its progress carries the address and frame size).
     */
    private class PhotoTaskListener(page: PhotoAlbumPreviewActivity) : UiTaskListener<PhotoAlbumPreviewActivity>(page) {
        /**
         * Progress and failure leave this screen unchanged.
         */
        override fun onProgress2(task: Task) {}

        override fun onFailed2(task: Task) {}

        override fun onFinished2(task: Task) {
            // Tasks whose progress is not photo-studio progress are ignored.
            val progress = task.progress as? PhotoStudioTaskProgress ?: return
            target.presenter.showImage(progress.url, progress.frameWidth.toInt(), progress.frameHeight.toInt())
        }
    }
}
