/*
 * Shows one photo slot per person for a 2D dance clip and starts making the clip from the chosen
 * photos. Once the clip is ready, loadClipData calls buildFaceList, which inflates the slots. Each
 * slot opens a picker after a storage permission check, and pendingIndex tells the picker result
 * which slot to fill. The result goes to MakeViewModel through setSlotImage, and the view model's
 * display LiveData redraws the slots, the own-background checkbox and the make button. The button
 * text and its gate depend on VIP status and on the per-clip count that MakePresenter returns for
 * DANCE_2D. Tapping make either opens Dance2DMakeActivity or shows the pay dialog.
 */
package com.tellavo.zao.myyh.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tellavo.zao.R
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.common.statistic.MotuMakeInfo
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.core.BitmapDecoder
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.MagicImageTracker
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.MagicMakeSrcImg
import com.tellavo.zao.myyh.presenter.MakePresenter
import com.tellavo.zao.myyh.presenter.MakeViewModel
import com.tellavo.zao.payment.presenter.VipPresenter
import com.tellavo.zao.payment.view.PayForVipFragment
import com.tellavo.zao.payment.view.PaySuccessEvent
import com.tellavo.zao.ui.dialog.center.TipDialogV2
import com.tellavo.zao.ui.photopicker.bean.PhotoPickerResult
import com.tellavo.zao.ui.photopicker.view.Dance2DPhotoPicker
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.event.EventBus as EventBusUtil
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ScreenUtil
import com.tellavo.zao.util.UriUtils
import com.tellavo.zao.util.toast.Toaster
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class Dance2DFragment : DanceFragment() {

    private val imgPresenterVm: MakeViewModel by viewModels()
    private val makePresenterVm: MakePresenter by viewModels()

    /**
     * Registered as a field so it exists before the fragment is created. The input Boolean tells
     * the picker whether the slot already holds a photo, and the output pairs the activity result
     * code with the parsed pick.
     */
    private val pickPhotoLauncher =
        registerForActivityResult(object : ActivityResultContract<Boolean, Pair<Int /*activity result code*/, PhotoPickerResult?>>() {
            override fun createIntent(context: Context, input: Boolean): Intent {
                val intent = Intent(context, Dance2DPhotoPicker::class.java)
                intent.putExtra(
                    "extra_dance_type",
                    MagicImgType.DANCE_2D as Serializable
                )
                intent.putExtra("extra_has_picked", input)
                return intent
            }

            override fun parseResult(
                resultCode: Int,
                intent: Intent?
            ): Pair<Int /*activity result code*/, PhotoPickerResult?> {
                return Pair(
                    resultCode,
                    intent?.getParcelableExtra<PhotoPickerResult>("result_extra_img_info")
                )
            }
        }) { pair ->
            if (pendingIndex >= 0 && pair.first == Activity.RESULT_OK) {
                val pickImg = pair.second
                if (pickImg != null) {
                    // A local path is resolved only when the pick has a uri. Picks that carry only
                    // a url keep a null path.
                    val imgPath = pickImg.uri?.let {
                        UriUtils.getRealPath(AppDirs.getApplication(), it)
                    }
                    setSlotImage(
                        pendingIndex, MagicMakeSrcImg(
                            pickImg.uri,
                            imgPath,
                            pickImg.url,
                            pickImg.guid,
                            pickImg.rect
                        )
                    )
                } else {
                    setSlotImage(pendingIndex, null)
                }
            }
        }

    /**
     * The slot the open picker will fill. It stays -1 until permission has been granted at least
     * once, so early results are dropped.
     */
    private var pendingIndex = -1
    /**
     * Stops the slots from being inflated again for the same view. onViewCreated resets it so that
     * a recreated view builds its own list.
     */
    private var listBuilt = false
    /**
     * Holds at most one count observer per clip id, which stops repeated visibility calls from
     * stacking observers. It is cleared with each new view because the observers are bound to the
     * view lifecycle.
     */
    private val clipObservers = HashMap<String, Observer<Int>>()

    override fun savePositionAndStop(): MagicImgType {
        return MagicImgType.DANCE_2D
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    /**
     * Refreshes the button on resume, since VIP status or the per-clip count may have changed
     * while another screen was open.
     */
    override fun onResume() {
        super.onResume()
        updateMakeButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listBuilt = false
        clipObservers.clear()
        requireView().findViewById<TextView>(R.id.tvMake)?.setOnClickListener(object :
            DebouncedClickListener() {

            // The button is disabled while the current images are read and enabled again before
            // startMake. A null LiveData value becomes an empty SparseArray, so startMake sees
            // zero selections.
            override fun onDebouncedClick(v: View) {
                requireView().findViewById<TextView>(R.id.tvMake).isEnabled = false
                lifecycleScope.launch {
                    val images = imgPresenterVm.getDisplayMagicImgs().value ?: SparseArray()
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<TextView>(R.id.tvMake).isEnabled = true
                        startMake(images)
                    }
                }
            }
        })

        VipPresenter.observeVip(viewLifecycleOwner, Observer {
            updateMakeButton()
        })

        // The mask sits over the checkbox and takes its taps. When the box is enabled a tap
        // toggles it. Otherwise the toast explains, in this order, that the clip does not allow
        // its own background, that no image has been added yet, or that the filled slots hold
        // different photos.
        requireView().findViewById<View>(R.id.vCheckMask)
            .setOnClickListener(object : DebouncedClickListener(500) {
                override fun onDebouncedClick(v: View) {
                    if (requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isEnabled) {
                        requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isChecked =
                            !requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isChecked
                    } else {
                        if (clip?.makeWithSelfBg != 1) {
                            Toaster.show("该特效不支持此功能")
                        } else if ((imgPresenterVm.getDisplayMagicImgs().value?.size() ?: 0) <= 0) {
                            Toaster.show("请先添加图片")
                        } else {
                            Toaster.show("需使用完全相同的照片")
                        }
                    }
                }

            })

        observeClipSelection()
    }

    override fun onClipVisible() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            observeClipSelection()
        }
    }

    /**
     * Needs both a clip id and a live view lifecycle; without either it returns early.
     * viewLifecycleOwner throws when there is no view, and the catch turns that into a null owner.
     */
    private fun observeClipSelection() {
        VipPresenter.vipInfo?.isVip
        val clipId = clip?.id ?: return
        val selectedCountLiveData =
            makePresenterVm.getSelectedCount(MagicImgType.DANCE_2D, clipId)
        val observer = clipObservers[clipId]
        val owner = try {
            viewLifecycleOwner
        } catch (e: Throwable) {
            null
        } ?: return
        if (observer == null) {
            val observer: Observer<Int> =
                object : Observer<Int> {
                    override fun onChanged(t: Int?) {
                        // The fragment can switch clips while older observers are still attached,
                        // so a count change refreshes the button only if it belongs to the clip
                        // now shown.
                        if (clip?.id == clipId) {
                            updateMakeButton()
                        }
                    }
                }
            clipObservers[clipId] = observer
            selectedCountLiveData.observe(owner, observer)
        }
    }

    /**
     * finalCount is the number of images, capped at the clip's person count. For example, 3 images
     * on a 2-person clip give 2. The button is enabled only when this is above zero.
     */
    private fun updateMakeButton() {
        val imgNums = imgPresenterVm.getDisplayMagicImgs().value?.size() ?: 0
        val finalCount = Math.min(
            imgNums, clip?.bodyNums ?: 0
        )
        view?.findViewById<TextView>(R.id.tvMake)?.isEnabled = finalCount > 0
        // VIP users never see a remaining count. Non-VIP users making more than one face see how
        // many are left from the per-clip count, or the VIP wording when none are left.
        if (VipPresenter.vipInfo?.isVip == true) {
            if (finalCount > 1) {
                view?.findViewById<TextView>(R.id.tvMake)?.text =
                    getString(R.string.myyh_start_make_multiple_face_vip)
            } else {
                view?.findViewById<TextView>(R.id.tvMake)?.text =
                    getString(R.string.myyh_start_make)
            }
        } else {
            val freeCount = clip?.id?.let {
                makePresenterVm.getSelectedCount(MagicImgType.DANCE_2D, it)
                    .value
            } ?: 0
            if (finalCount > 1) {
                // Negative counts are floored to 0, so a count of -1 shows the VIP text rather
                // than a negative number.
                val leftCount = (0.coerceAtLeast(freeCount))
                view?.findViewById<TextView>(R.id.tvMake)?.text = if (leftCount > 0) {
                    getString(R.string.myyh_start_make_multiple_face, leftCount)
                } else {
                    getString(R.string.myyh_start_make_multiple_face_vip)
                }
            } else {
                view?.findViewById<TextView>(R.id.tvMake)?.isEnabled = finalCount > 0
                view?.findViewById<TextView>(R.id.tvMake)?.text =
                    getString(R.string.myyh_start_make)
            }
        }
    }

    /**
     * Runs the multi-face gate before any clip check. A non-VIP user with more than one selected
     * image and a per-clip count of 0 or less gets the pay dialog, and no make screen opens.
     */
    fun startMake(selectImgSparseArray: SparseArray<MagicMakeSrcImg>) {
        val imgNums = clip?.bodyNums ?: 0
        val selectImgNums = selectImgSparseArray.size()
        MagicImageTracker.trackStartMake(
            imgNums,
            selectImgNums,
            imgNums == selectImgNums,
            MagicImgType.DANCE_2D
        )
        val isVip = VipPresenter.vipInfo?.isVip
        val freeCount = clip?.id?.let {
            makePresenterVm.getSelectedCount(MagicImgType.DANCE_2D, it).value
        } ?: 0
        if (selectImgNums > 1 && isVip != true) {
            if (freeCount <= 0) {
                showPayDialog()
                return
            }
        }
        val clip = this.clip ?: return

        val checkUseSelfBg = view?.findViewById<CheckBox>(R.id.cbUseSelfBg)?.isChecked ?: false

        // The list is always bodyNums long, and empty slots become MagicMakeSrcImg.EMPTY. With
        // bodyNums 3 and photos only in slots 0 and 2 it becomes [a, EMPTY, c], so each photo
        // keeps its person position.
        val imgs = ArrayList<MagicMakeSrcImg>()
        for (index in 0 until imgNums) {
            val img = selectImgSparseArray.get(index)
            if (img != null) {
                imgs.add(img)
            } else {
                imgs.add(MagicMakeSrcImg.EMPTY)
            }
        }

        MagicImageTracker.trackClipSelected(
            clip, MagicImgType.DANCE_2D
        )

        // Passes the checkbox state read just above, so the own-background choice only counts if
        // the box is checked at the moment of the tap.
        Dance2DMakeActivity.start(
            requireContext(), null, clip, checkUseSelfBg,
            imgs, imgNums
        )
    }

    private fun setSlotImage(slot: Int, img: MagicMakeSrcImg?) {
        val count = clip?.bodyNums ?: 0
        // This count comes from getMagicImgs, not the display LiveData the slots draw from, so the
        // fill-all question depends on that set being empty.
        val imgNums = (imgPresenterVm.getMagicImgs().value?.size() ?: 0)
        // Only the first image placed into an all-empty set offers to fill every slot. Cancel
        // still fills just this slot, and clearing a slot never asks.
        if (imgNums == 0 && img != null) {
            val dialog = TipDialogV2.newInstance(
                getString(R.string.apply_current_img_to_all_placeholder),
                null,
                getString(R.string.cancel),
                getString(R.string.ok),
                false
            )
            dialog.listener = (object : TipDialogV2.TipDialogCallback {
                override fun onCancel() {
                    imgPresenterVm.applyToSlot(slot, count, img, false)
                }

                override fun onConfirm(dontAskAgain: Boolean) {
                    imgPresenterVm.applyToSlot(slot, count, img, true)
                }
            })
            // The dialog is attached to childFragmentManager, so its callbacks belong to this
            // fragment. The slot is only updated once the user answers.
            dialog.show(childFragmentManager, "fillAll")
        } else {
            imgPresenterVm.applyToSlot(slot, count, img, false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_2d_dance_make
    }

    override fun applyClip(clip: VideoClip?) {
        super.applyClip(clip)
        loadClipData()
    }

    /**
     * Sets up the slots as soon as the page becomes visible with a valid clip, so the view model
     * matches the clip's person count even before the list exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && ClipChecker.check(clip)) {
            imgPresenterVm.initSlots(clip?.bodyNums ?: 0)
        }
    }

    private fun buildFaceList() {
        // The flag is set before the view lookup. A call made with no view therefore blocks later
        // calls until onViewCreated resets the flag.
        if (listBuilt) {
            return
        }
        listBuilt = true
        val faceList = view?.findViewById<LinearLayout>(R.id.vgFaceList)
        if (faceList != null) {
            faceList.removeAllViews()

            val bodyNums = clip?.bodyNums ?: 0

            // bodyNums of 0 or less leaves the list empty. Each slot is drawn empty right after it
            // is added, because refreshSlotView finds it by child index.
            for (i in 0..(bodyNums - 1)) {
                val item =
                    layoutInflater.inflate(
                        R.layout.magic_profile_2d_dance_img_item,
                        null,
                        false
                    )
                // Slots keep a 3:5 width-to-height ratio. With itemWidth 182.4 the height is 304
                // after truncation.
                val lp = LinearLayout.LayoutParams(
                    itemWidth.toInt(),
                    (itemWidth * 5 / 3).toInt()
                )
                lp.rightMargin = itemMargin
                lp.leftMargin = itemMargin
                item.layoutParams = lp
                faceList.addView(item, i)
                refreshSlotView(i, null)
                item.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        // i is captured for each slot, so every click and delete targets its own
                        // index rather than the last one.
                        requestPickImage(i)
                    }
                })

                val vgDelete = item.findViewById<View>(R.id.vgDelete)
                vgDelete?.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        setSlotImage(i, null)
                    }
                })
            }
            // The observer redraws every slot whenever the view model's display set changes. This
            // includes the clearing and filling done through setSlotImage.
            imgPresenterVm.initSlots(clip?.bodyNums ?: 0)
            imgPresenterVm.getDisplayMagicImgs().observe(viewLifecycleOwner, Observer { it ->
                var sameSelf = true
                var checkUseSelfBg: String? = null
                // An empty set resets every slot and disables the checkbox. The checkbox is not
                // hidden here, so it stays visible if an earlier change showed it.
                if (it.size() <= 0) {
                    for (i in 0 until (bodyNums)) {
                        refreshSlotView(i, null)
                    }
                    view?.findViewById<CheckBox>(R.id.cbUseSelfBg)?.isEnabled = false
                } else {
                    val selfBg = clip?.makeWithSelfBg == 1
                    view?.findViewById<CheckBox>(R.id.cbUseSelfBg)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvUseSelfBg)?.visibility =
                        View.VISIBLE
                    for (i in 0 until (clip?.bodyNums ?: 0)) {
                        val img = it.get(i)
                        refreshSlotView(i, img)

                        // The own-background option needs every filled slot to hold the same photo
                        if (checkUseSelfBg.isNullOrEmpty()) {
                            checkUseSelfBg = img?.guid
                        } else {
                            sameSelf = sameSelf && (img == null || checkUseSelfBg == img.guid)
                        }
                    }
                    if (!sameSelf) {
                        requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isChecked = false
                    }
                    // The checkbox is usable only when the clip sets makeWithSelfBg to 1 and every
                    // filled slot holds the same photo.
                    view?.findViewById<CheckBox>(R.id.cbUseSelfBg)?.isEnabled =
                        selfBg && sameSelf
                }
                // Dimming follows the enabled state that was just set, which covers both the empty
                // and the filled branch.
                view?.findViewById<CheckBox>(R.id.cbUseSelfBg)?.alpha =
                    if (requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isEnabled) 1f else 0.3f
                view?.findViewById<TextView>(R.id.tvUseSelfBg)?.alpha =
                    if (requireView().findViewById<CheckBox>(R.id.cbUseSelfBg).isEnabled) 1f else 0.3f
                updateMakeButton()
            })
        }
    }

    /**
     * pendingIndex is set only after permission is granted, so a denied request leaves the
     * previous target slot unchanged.
     */
    private fun requestPickImage(index: Int) {
        PermissionUtil.getInstance().requestPermission(
            requireContext(), PermissionUtil.Permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.gallery_permission),
                getString(R.string.gallery_permission_explanation)
            ), object : PermissionUtil.SingleResultCallback {
                override fun onResult(granted: Boolean, claimed: Boolean) {
                    if (!granted) return
                    pendingIndex = index
                    // Reads the display set to tell the picker whether this slot already holds a
                    // photo.
                    val hasPicked =
                        imgPresenterVm.getDisplayMagicImgs().value?.get(index) != null
                    pickPhotoLauncher.launch(hasPicked)
                }
            }
        )
    }

    private fun refreshSlotView(slot: Int, faceImg: MagicMakeSrcImg?) {
        val faceList = view?.findViewById<LinearLayout>(R.id.vgFaceList)
        val item = faceList?.getChildAt(slot) ?: return
        val ivAdd = item?.findViewById<ImageView>(R.id.ivAdd)
        val ivFace = item?.findViewById<ImageView>(R.id.ivFace)
        val itemBg = item?.findViewById<View>(R.id.itemBg)
        val tvAddImg = item?.findViewById<TextView>(R.id.tvAddImg)
        val ivUnselected = item?.findViewById<ImageView>(R.id.ivUnselected)
        val vgDelete = item?.findViewById<View>(R.id.vgDelete)
        if (ivAdd == null || ivFace == null || itemBg == null || tvAddImg == null || ivUnselected == null || vgDelete == null) {
            return
        }

        tvAddImg.text = "未使用"
        if (faceImg == null) {
            ivFace.setImageDrawable(null)
            ivAdd.visibility = View.VISIBLE
            vgDelete.visibility = View.GONE
            itemBg.alpha = 0.2f
            ivUnselected.alpha = 1f
        } else {
            val uri = faceImg.uri
            // With inJustDecodeBounds set, only the image size is read and no pixels are loaded.
            // The size check below uses these fields to decide between the local uri and the
            // remote url.
            var opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            var bitmap: Bitmap? = null
            try {
                if (uri != null) {
                    bitmap = BitmapDecoder.decode(
                        uri,
                        AppDirs.getApplication(),
                        opt
                    )
                }
            } catch (e: Throwable) {
            }
            // A readable local image is loaded with Glide and cropped to the pick's rectangle.
            // Otherwise the remote url is used if there is one, and if neither exists the face
            // view keeps whatever it showed before.
            if (opt.outWidth > 0 && opt.outHeight > 0) {
                uri?.let {
                    Glide.with(ivFace)
                        .asDrawable()
                        .load(it)
                        .placeholder(R.mipmap.ic_launcher)
                        .transform(
                            CropTransformation(
                                it.toString(), faceImg.cropRect
                            )
                        )
                        .into(ivFace)
                }
            } else {
                faceImg.url?.let {
                    ImageLoader.fromUrl(it).into(ivFace)
                }
            }
            ivAdd.visibility = View.GONE
            itemBg.alpha = 1f
            vgDelete.visibility = View.VISIBLE
        }
    }

    /**
     * The page index comes from the arguments and defaults to 0. It is reported to the host
     * together with the clip.
     */
    private fun loadClipData() {
        val index = arguments?.getInt("key_page_index", 0) ?: 0
        // A clip that fails ClipChecker is loaded again by id inside lifecycleScope. The list is
        // built only after that load returns a clip, and the host hears about it first.
        if (!ClipChecker.check(clip)) {
            clip?.id?.let { clipID ->
                lifecycleScope.launch {
                    clip = loadClip(clipID)
                    clip?.let {
                        (activity as? MakeHost)?.onClipLoaded(index, it)
                    }

                    if (clip != null) {
                        buildFaceList()
                    }
                }
            }
        } else {
            // A clip that is already valid builds the list at once and then notifies the host.
            // This is the reverse of the order used after loading.
            val clip = clip
            if (clip != null) {
                buildFaceList()
                (activity as? MakeHost)?.onClipLoaded(index, clip)
            }
        }

    }

    suspend fun loadClip(clipID: String) = imgPresenterVm.loadClip(clipID)

    fun showPayDialog() {
        val clip = clip
        // Without a clip, null is passed to the pay dialog as the make info. Otherwise the info
        // carries the clip id, the title and the current image count.
        val motuClipInfo =
            clip?.let {
                MotuMakeInfo(
                    it.id,
                    it.title, imgPresenterVm.getDisplayMagicImgs().value?.size() ?: 0
                )
            }
        PayForVipFragment.show(
            motuClipInfo,
            childFragmentManager, "tag_pay"
        )
    }

    /**
     * Several of these fragments may be registered at once, so only the one whose userVisibleHint
     * is set records the payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent) {
        if (userVisibleHint) {
            clip?.let {
                MagicImageTracker.trackPaySuccess(
                    StatisticEvent.MAKE, it.id, it.title,
                    imgPresenterVm.getDisplayMagicImgs().value?.size() ?: 0, event.payData,
                    MagicImgType.DANCE_2D
                )
            }
        }
    }

    /**
     * Unregisters to match the registration in onCreate, so events stop reaching a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    companion object {
        /**
         * Four dp in pixels, taken from the system display density.
         */
        private val itemMargin =
            (4 * Resources.getSystem().displayMetrics.density).toInt()
        // Slot width derived from the screen width, minus side paddings and item margins, split in five
        private val itemWidth =
            (ScreenUtil.getScreenWidth() - (Resources.getSystem().displayMetrics.density * 12).toInt() * 2 - itemMargin * 2 * 4).toFloat() / 5f
        fun newInstance(
            index: Int,
            clip: VideoClip?
        ): Dance2DFragment {
            val fragment = Dance2DFragment()
            // Binds the clip and page index through the base class before the fragment is
            // attached. Nothing is read from the clip at this point.
            fragment.bindClip(index, clip)
            return fragment
        }
    }
}
