/*
 * Shows a blurred thumbnail from the share model's first verify-feature entry, with a close button
 * that dismisses the sheet and a verify button that hands the model to the listener. bind must run
 * before the dialog is ready, because the image load and the verify click both dereference the
 * model with !!.
 */
package com.tellavo.zao.ui.share.dialog

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tellavo.zao.R
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.ViewUtils

class ShareVerifyDialog : RoundBottomSheetDialogFrag() {

    private lateinit var avatarImg: ImageView
    private lateinit var closeTv: TextView
    private lateinit var verifyTv: TextView

    private var shareModel: ShareModel? = null
    private var listener: VerifyListener? = null

    fun bind(shareModel: ShareModel, listener: VerifyListener) {
        this.shareModel = shareModel
        this.listener = listener
    }

    override fun initViews() {
        avatarImg = findView(R.id.avatarImg) as ImageView
        closeTv = findView(R.id.closeTv) as TextView
        verifyTv = findView(R.id.verifyTv) as TextView
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()

        closeTv.setOnClickListener {
            dismiss()
        }

        verifyTv.setOnClickListener {
            // The sheet stays open here; closing it after verification is left to the listener.
            listener?.onVerify(shareModel!!)
        }
    }

    override fun onDialogReady() {
        super.onDialogReady()
        // The load is skipped when the fragment has no context, and it needs verifyFeatureInfo to
        // hold at least one entry or index 0 throws.
        context?.let {
            Glide.with(it)
                .load(shareModel!!.verifyFeatureInfo[0].thumbBlur)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarImg)
        }
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_pre_video_share_veify

    interface VerifyListener {
        fun onVerify(shareModel: ShareModel)
    }

    override fun getPeekHeight(): Int {
        // 600 dp is converted to pixels by ViewUtils for the peek height.
        return ViewUtils.dpToPx(600f)
    }
}
