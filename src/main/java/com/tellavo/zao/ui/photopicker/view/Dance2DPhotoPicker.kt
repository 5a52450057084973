/*
 * Activity that picks a body photo and fills a horizontal strip either with recently used images
 * or, when there are none, with network images. The view model's recentImages LiveData drives the
 * strip, and every emission cancels both pending load jobs before starting a new one. Only the
 * newest list should reach the shared adapter. On first open it starts a guide screen once, and
 * the camera launcher passes a captured file path to setCameraResult.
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.talvetra.framework.cement.SimpleCementAdapter
import com.tellavo.zao.core.BitmapDecoder
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.choosemedia.recorder.RecorderIntentKeys
import com.tellavo.zao.ui.choosemedia.recorder.view.ZaoTakeBodyPhotoActivity
import com.tellavo.zao.ui.photopicker.item.PhotoItem
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerPresenter
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerViewModel
import com.tellavo.zao.util.ScreenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Dance2DPhotoPicker : BasePhotoPickerActivity() {
    private val viewModel by viewModels<PhotoPickerViewModel>()
    private val adapter = SimpleCementAdapter()
    // Width of one of three columns, leaving two 12dp gaps
    private val itemSize =
            (ScreenUtil.getScreenWidth() - Resources.getSystem().displayMetrics.density.times(12)
                    .toInt().times(2)).toFloat() / 3
    /**
     * The contract ignores its input and reads only the path extra from the result intent.
     */
    private val cameraLauncher = registerForActivityResult(object :
            ActivityResultContract<Any?, String?>() {
        override fun createIntent(context: Context, input: Any?): Intent {
            return Intent(this@Dance2DPhotoPicker, ZaoTakeBodyPhotoActivity::class.java)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            return intent?.getStringExtra(RecorderIntentKeys.EXTRA_PATH)
        }
    }) {
        // A cancelled capture, or a result without the path extra, gives null and is skipped.
        if (it != null) setCameraResult(it)
    }
    /**
     * Both jobs are kept so that a later emission can cancel whichever load is still running;
     * otherwise a slow earlier load could overwrite a newer list.
     */
    private var recentLoadJob: Job? = null
    private var recentListJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.dance_2d_photo_picke_title)
        // The flag defaults to true when the key was never written, and it is cleared right after
        // the guide starts, so the guide appears only on the first open.
        if (isFirstOpen()) {
            startActivity(Intent(this, PickBodyPhotoGuideActivity::class.java))
            setFirstOpen(false)
        }
    }

    override fun getPresenter(): PhotoPickerPresenter = viewModel

    override fun initRecentView(tvRecent: TextView, rvRecent: RecyclerView) {
        // The strip stays hidden until the first emission arrives, then shows for either branch.
        tvRecent.visibility = View.GONE
        rvRecent.visibility = View.GONE
        rvRecent.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvRecent.adapter = adapter
        viewModel.recentImages.observe(this) {
            tvRecent.visibility = View.VISIBLE
            rvRecent.visibility = View.VISIBLE
            // Both null and an empty list fall back to network images.
            if (it.isNullOrEmpty()) {
                tvRecent.setText(R.string.dance_try_make_net_img)
                recentLoadJob?.cancel()
                recentListJob?.cancel()
                recentLoadJob = lifecycleScope.launch {
                    val netImages = viewModel.loadNetImages()
                    // Each item uses a 0.75 ratio and the column width truncated to an int, so a
                    // width of 336.67 becomes 336.
                    val items = netImages.map {
                        PhotoItem(
                                it, null, 0.75f, itemSize.toInt()
                        )
                    }
                    withContext(Dispatchers.Main) {
                        adapter.updateDataList(items)
                    }
                }
            } else {
                tvRecent.setText(R.string.dance_recently_used_img)
                recentLoadJob?.cancel()
                recentListJob?.cancel()
                recentListJob = lifecycleScope.launch {
                    val recentList = withContext(Dispatchers.IO) {
                        // Strings that fail to parse are dropped, then URIs that cannot be decoded
                        // are filtered out. All of this runs on the IO dispatcher, and the adapter
                        // is updated back on Main.
                        it.mapNotNull {
                            runCatching { Uri.parse(it) }.getOrNull()
                        }.filter { BitmapDecoder.isDecodable(it) }.map {
                            PhotoItem(
                                    null, it, 0.75f, itemSize.toInt()
                            )
                        }
                    }
                    withContext(Dispatchers.Main) {
                        adapter.updateDataList(recentList)
                    }
                }
            }
        }
        adapter.addEventHook(createRecentSection())
    }

    override fun releaseCameraLauncher() {
        // The input is passed as null because createIntent never reads it.
        cameraLauncher.launch(null)
    }

    private fun isFirstOpen(): Boolean =
            KvStorage.getAppBoolean("dance_first_open_3d_photo_picker", true)

    private fun setFirstOpen(value: Boolean) =
            KvStorage.putAppValue("dance_first_open_3d_photo_picker", value)
}
