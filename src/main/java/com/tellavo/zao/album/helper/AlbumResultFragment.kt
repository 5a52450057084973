/*
 * Shows an image from a URL in a full-screen dialog and lets the user save it or remake it. The
 * caller passes a picture id, a clip id and the URL as arguments. onViewCreated binds the views,
 * reads those arguments and only then wires the buttons and loads the image, because both steps
 * use the fields it sets. Saving runs a permission request, then a Glide bitmap load, then a PNG
 * write, and logs a share event through sharePresenter when one is set. Remake closes the dialog
 * and opens MakeAlbumActivity.
 */
package com.tellavo.zao.album.helper

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.toast.Toaster

class AlbumResultFragment : DialogFragment() {


    companion object {

    }

    /**
     * All views are lateinit and assigned in onViewCreated, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultImgParent: RelativeLayout
    private lateinit var resultImg: ImageView
    private lateinit var resultSaveTv: TextView
    private lateinit var resultMakeTv: TextView
    private lateinit var resultCloseImg: ImageView

    private lateinit var resultBtmLayout: RelativeLayout
    private lateinit var makeBtmLayout: RelativeLayout


    /**
     * These are set from the arguments in onViewCreated. When there are no arguments the dialog
     * dismisses before they are set, which is why the buttons are wired only after this read.
     */
    private lateinit var clipId: String
    private lateinit var picId: String
    private lateinit var resultUrl: String
    /**
     * While this is null, the safe call skips every logShareEvent call.
     */
    private var sharePresenter: SharePresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_album_result, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // requestFeature must run before the window gets content, and super.onActivityCreated is
        // where the dialog gets its content view, so the order here must stay.
        dialog?.window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            super.onActivityCreated(savedInstanceState)
            // ColorDrawable(0) is fully transparent, so only the inflated layout draws.
            window.setBackgroundDrawable(ColorDrawable(0))
            // MATCH_PARENT in both directions makes the dialog cover the whole screen instead of
            // wrapping its content.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        } ?: super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(resultView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(resultView, savedInstanceState)

        resultImgParent = resultView.findViewById(R.id.resultImgParent)
        // A listener makes the image area clickable, so taps on it are consumed rather than
        // reaching the views behind it.
        resultImgParent.setOnClickListener(EmptyClickListener())
        resultImg = resultView.findViewById(R.id.resultImg)

        resultBtmLayout = resultView.findViewById(R.id.resultBtmLayout)
        // Only the make bar is visible here, and its no-op listener consumes taps on the bar.
        resultBtmLayout.visibility = View.GONE

        makeBtmLayout = resultView.findViewById(R.id.makeBtmLayout)
        makeBtmLayout.visibility = View.VISIBLE
        makeBtmLayout.setOnClickListener(TrackingClickListener)

        resultSaveTv = resultView.findViewById(R.id.resultSaveTv2)
        resultCloseImg = resultView.findViewById(R.id.resultCloseImg2)
        resultCloseImg.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                dismiss()
            }
        })
        resultMakeTv = resultView.findViewById(R.id.makeTv)

        val args = arguments
        // Without arguments the dialog closes at once and nothing below runs.
        if (args == null) {
            dismiss()
            return
        }
        // The caller must put all three keys exactly as spelled, including "ley_clipid". A missing
        // key makes `!!` throw.
        picId = args.getString("key_picid")!!
        clipId = args.getString("ley_clipid")!!
        resultUrl = args.getString("key_result_url")!!

        setupActions()
        loadResultImage()
    }

    private fun setupActions() {
        resultSaveTv.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                // A click that arrives after the fragment has detached is ignored.
                if (context == null) {
                    return
                }
                val desc = getString(R.string.permission_storage_des)
                val selfMsg = getString(R.string.permission_media_storage)
                val permission =
                    PermissionUtil.Permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, desc, selfMsg)
                PermissionUtil.getInstance()
                    .requestPermission(context!!, permission,
                        object : PermissionUtil.SingleResultCallback {
                            override fun onResult(
                                isRequested: Boolean,
                                alwaysDenied: Boolean
                            ) {
                                // The permission result can arrive after detaching, so context is
                                // checked again.
                                if (context == null) {
                                    return
                                }
                                // For example, isRequested false or alwaysDenied true shows the
                                // failure toast, and no image is loaded.
                                if (!isRequested || alwaysDenied) {
                                    Toaster.show("保存失败，请稍后再试")
                                    return
                                }
                                // The URL is loaded again without the rounded-corner transform, so
                                // the saved file keeps square corners.
                                Glide.with(context!!)
                                    .asBitmap()
                                    .load(resultUrl)
                                    .into(object : CustomTarget<Bitmap>() {
                                        // The bitmap is not kept after onResourceReady, so there
                                        // is nothing to release here.
                                        override fun onLoadCleared(placeholder: Drawable?) {}
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            // A recycled bitmap cannot be written and gets the
                                            // same toast as a refused permission.
                                            if (resource.isRecycled) {
                                                Toaster.show("保存失败，请稍后再试")
                                                return
                                            }
                                            if (context == null) {
                                                return
                                            }
                                            val file = FilePathUtil.getPngFile(resultUrl)
                                            // An existing, non-empty file counts as already saved.
                                            // The toast shows, nothing is written and no event is
                                            // logged. A zero-length file goes down the write path
                                            // and is written again.
                                            if (file.exists() && file.length() > 0) {
                                                Toaster.show("已保存至系统相册")
                                                return
                                            } else if (FeatureConfigs.saveBitmapAsPng(
                                                    file,
                                                    resource
                                                )
                                            ) {
                                                // Only a successful write passes its absolute path
                                                // to ImageUtils2.scanFile.
                                                ImageUtils2.scanFile(file.absolutePath)
                                                Toaster.show("保存成功")
                                            } else {
                                                Toaster.show("保存失败，请稍后再试")
                                            }
                                            // The event is logged after both a successful and a
                                            // failed write, but not after the early return for an
                                            // existing file.
                                            sharePresenter?.logShareEvent(
                                                clipId,
                                                "album_images_pic",
                                                null,
                                                "save_local",
                                                null,
                                                null,
                                                picId,
                                                null
                                            )
                                        }
                                    })
                            }
                        })
            }


        })
        resultMakeTv.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                dismiss()
                // The dialog is dismissed first, then MakeAlbumActivity starts with the same clip
                // and picture ids and the "remake" mode.
                MakeAlbumActivity.start(activity, clipId, picId, "remake", null)
            }
        })
    }

    private fun loadResultImage() {
        // The previous drawable is cleared so an old image does not show while the new one loads.
        resultImg.setImageDrawable(null)

        // This is called only from onViewCreated, where the fragment is attached, so context is
        // non-null here.
        Glide.with(context!!)
            .asBitmap()
            .load(resultUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(ViewUtils.dpToPx(8f))))
            .into(resultImg)
    }
}
