/*
 * Base screen for picking one photo from a camera screen the subclass provides, the system content
 * picker, or a recent list the subclass fills. Every pick ends in finishWithPhoto, which records
 * local photos with the presenter, returns a PhotoPickerResult with RESULT_OK and closes the
 * screen.
 */
package com.tellavo.zao.ui.photopicker.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.photopicker.bean.PhotoPickerResult
import com.tellavo.zao.ui.photopicker.item.PhotoItem
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerPresenter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import java.io.File
import java.util.UUID

/**
 * Host of the dance photo pickers: camera, system album and a row of recent (or sample) photos.
 * The picked photo goes back under "result_extra_img_info" as a PhotoPickerResult.
 */
abstract class BasePhotoPickerActivity : BaseToolbarActivity() {

    /**
     * Registered at construction, because the Activity Result API requires this before the
     * activity starts; cancelling the picker yields a null uri and leaves the screen open.
     */
    private val albumLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) finishWithPhoto(uri, null, UUID.randomUUID().toString())
    }

    override fun getLayoutId(): Int = R.layout.activity_dance_photo_picker

    /** Subclasses override this or providePresenter. */
    open fun getPresenter(): PhotoPickerPresenter = providePresenter()

    open fun providePresenter(): PhotoPickerPresenter = getPresenter()

    abstract fun initRecentView(tvRecent: TextView, rvRecent: RecyclerView)

    /** Subclasses override this or openCamera; both start their camera screen. */
    open fun releaseCameraLauncher(): Unit = openCamera()

    open fun openCamera(): Unit = releaseCameraLauncher()

    override fun initListeners() {
        super.initListeners()
        initToolbar()
        findViewById<View>(R.id.tvCamera).setOnClickListener { releaseCameraLauncher() }
        findViewById<View>(R.id.tvAlbum).setOnClickListener { albumLauncher.launch("image/*") }
        findViewById<View>(R.id.tvHowToPickPhoto).setOnClickListener {
            startActivity(Intent(this, PickBodyPhotoGuideActivity::class.java))
        }
        // Empties the stored recent photos through the presenter.
        findViewById<View>(R.id.tvClearRecent).setOnClickListener { getPresenter().clearRecent() }
        initRecentView(findViewById(R.id.tvRecent), findViewById(R.id.rvRecent))
    }

    /**
     * For the camera flow: the captured file path becomes a file Uri with a fresh random guid.
     */
    fun setCameraResult(path: String) {
        finishWithPhoto(Uri.fromFile(File(path)), null, UUID.randomUUID().toString())
    }

    /**
     * Click hook for photo rows; the whole row is the click target.
     */
    fun createEventHook(): OnClickEventHook<PhotoItem.ViewHolder> = object : OnClickEventHook<PhotoItem.ViewHolder>(PhotoItem.ViewHolder::class.java) {
        override fun onBind(viewHolder: PhotoItem.ViewHolder): View? = viewHolder.itemView

        override fun onClick(view: View, viewHolder: PhotoItem.ViewHolder, position: Int, rawModel: CementModel<*>) {
            // Rows of other model types are ignored.
            val item = rawModel as? PhotoItem ?: return
            val net = item.netImage
            // A server image takes precedence, returning its own url and guid and adding nothing
            // to recents; a row with neither a server image nor a uri does nothing.
            if (net != null) {
                finishWithPhoto(null, net.url, net.guid)
            } else if (item.uri != null) {
                finishWithPhoto(item.uri, null, UUID.randomUUID().toString())
            }
        }
    }

    fun createRecentSection(): OnClickEventHook<PhotoItem.ViewHolder> = createEventHook()

    private fun finishWithPhoto(uri: Uri?, url: String?, guid: String) {
        // Recording happens before finish so the pick is stored even though the screen closes at
        // once.
        if (uri != null) getPresenter().addRecent(uri)
        // The last field of the result is always null from this screen.
        setResult(Activity.RESULT_OK, Intent().putExtra("result_extra_img_info", PhotoPickerResult(uri, url, guid, null)))
        finish()
    }
}
