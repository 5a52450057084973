/*
 * Activity for picking a photo for the dance 3D feature, either from the camera or from a
 * horizontal strip of images. It fills the hooks of BasePhotoPickerActivity: the view model serves
 * as the presenter, initRecentView binds the strip, and openCamera starts the camera screen. Each
 * emission of viewModel.recentPaths() rebuilds the strip. Saved recent paths are shown when there
 * are any. Otherwise images from loadNetImages are shown. A path returned by the camera screen is
 * handed to setCameraResult.
 */
package com.tellavo.zao.ui.photopicker.view

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.talvetra.framework.cement.SimpleCementAdapter
import com.tellavo.zao.core.BitmapDecoder
import com.tellavo.zao.ui.choosemedia.recorder.RecorderIntentKeys
import com.tellavo.zao.ui.choosemedia.recorder.view.ZaoTakeFacePhotoActivity
import com.tellavo.zao.ui.photopicker.item.PhotoItemModel
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerPresenter
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerViewModel
import com.tellavo.zao.util.ScreenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 选择图片模块，有相机、从最近使用的图片中选择
 */

class Dance3DPhotoPicker : BasePhotoPickerActivity() {
    /**
     * The same instance serves as presenter and as the source of recentPaths and loadNetImages.
     */
    private val viewModel: PhotoPickerViewModel by viewModels()
    /**
     * One adapter serves both the recent and the network list, and each updateDataList call
     * replaces its whole content.
     */
    private val adapter = SimpleCementAdapter()
    // 每行三张图片，左右各留 12dp 间距
    private val itemWidth =
        (ScreenUtil.getScreenWidth() - (Resources.getSystem().displayMetrics.density * 12).toInt() * 2) / 3
    /**
     * The contract ignores its input and reads the photo path from the SOURCE_PATH extra, yielding
     * null when no intent comes back.
     */
    private val cameraLauncher =
        registerForActivityResult(object : ActivityResultContract<Any?, String?>() {
            override fun createIntent(context: Context, input: Any?): Intent {
                return Intent(
                    this@Dance3DPhotoPicker,
                    ZaoTakeFacePhotoActivity::class.java
                )
            }

            override fun parseResult(resultCode: Int, intent: Intent?): String? {
                return intent?.getStringExtra(RecorderIntentKeys.SOURCE_PATH)
            }

        }) { path ->
            path?.apply {
                // Only a non-null path reaches setCameraResult, so a closed camera screen changes
                // nothing.
                setCameraResult(this)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.dance_3d_photo_picke_title)
        // The how-to hint is hidden in this picker.
        findViewById<TextView>(R.id.tvHowToPickPhoto)?.isVisible = false

    }

    /**
     * Both jobs are kept so that every new recentPaths emission cancels whichever load is still
     * running, and a stale result cannot overwrite a newer list.
     */
    private var netJob: Job? = null
    private var recentJob: Job? = null

    override fun providePresenter(): PhotoPickerPresenter {
        return viewModel
    }


    override fun initRecentView(tvRecent: TextView, rvRecent: RecyclerView) {
        // The title and strip stay hidden until recentPaths first emits.
        tvRecent.visibility = View.GONE
        rvRecent.visibility = View.GONE
        rvRecent.layoutManager =
            LinearLayoutManager(this@Dance3DPhotoPicker, RecyclerView.HORIZONTAL, false)
        rvRecent.adapter = adapter
        viewModel.recentPaths().observe(this) {

            tvRecent.visibility = View.VISIBLE
            rvRecent.visibility = View.VISIBLE

            // A null or empty list switches the strip to network images and hides the clear
            // button.
            if (it.isNullOrEmpty()) {
                tvRecent.setText(R.string.dance_try_make_net_img)
                findViewById<TextView>(R.id.tvClearRecent)?.isVisible = false
                netJob?.cancel()
                recentJob?.cancel()
                netJob = lifecycleScope.launch {
                    val result = viewModel.loadNetImages()

                    // Width is itemWidth, for example (1080 - 36 * 2) / 3 = 336 px on a 1080 px
                    // screen at density 3.
                    val items = result.map { PhotoItemModel(url = it, width = itemWidth) }
                    withContext(Dispatchers.Main) {
                        adapter.updateDataList(items)
                    }
                }

            } else {
                tvRecent.setText(R.string.dance_recently_used_img)
                findViewById<TextView>(R.id.tvClearRecent)?.isVisible = true
                netJob?.cancel()
                recentJob?.cancel()
                recentJob = lifecycleScope.launch {
                    val itemData = withContext(Dispatchers.IO) {
                        // Paths that fail to parse are dropped, then URIs that BitmapDecoder
                        // cannot decode are removed, all on the IO dispatcher.
                        it.mapNotNull { path ->
                            kotlin.runCatching {
                                Uri.parse(path)
                            }.getOrNull()
                        }.filter { it ->
                            BitmapDecoder.canDecode(it)
                        }.map {
                            PhotoItemModel(uri = it, width = itemWidth)
                        }
                    }
                    withContext(Dispatchers.Main) {
                        adapter.updateDataList(itemData)
                    }
                }
            }
        }
        // The hook is added once here, after the adapter is attached, and covers items from both
        // sources.
        adapter.addEventHook(createEventHook())
    }

    override fun openCamera() {
        // The null input is never used by createIntent.
        cameraLauncher.launch(null)
    }


}
