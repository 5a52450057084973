/*
 * Runs the 3D dance make screen for one clip: it shows one tappable slot per face in the clip,
 * lets the user pick a photo for each slot through a photo picker activity, and then starts
 * Dance3DMakeActivity with the chosen photos. Picked photos live in MakeViewModel, whose display
 * images drive both the slot thumbnails and the make button. MakePresenter supplies a per-clip
 * count that decides the button text and whether a multi-face make needs a VIP purchase. The clip
 * may arrive without faces, in which case loadClipFaces fetches it before the slots are built. The
 * fragment registers with the event bus in onCreate and unregisters in onDestroy, so pay success
 * events are tracked only while it exists.
 */
package com.tellavo.zao.myyh.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.util.forEach
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tellavo.zao.R
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.common.statistic.MotuMakeInfo
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.FaceInfo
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
import com.tellavo.zao.ui.photopicker.view.Dance3DPhotoPicker
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ScreenUtil
import com.tellavo.zao.util.UriUtils
import com.tellavo.zao.util.event.EventBus as EventBusUtil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Dance3DFragment : DanceFragment() {

    private val makeViewModel by viewModels<MakeViewModel>()

    private val clipViewModel by viewModels<MakePresenter>()

    /**
     * Reports this fragment's make type; here it only returns DANCE_3D and stops nothing itself.
     */
    override fun savePositionAndStop(): MagicImgType {
        return MagicImgType.DANCE_3D
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_3d_dance_make
    }

    /**
     * Holds one inflated item per face, with child index equal to face index; it is nulled in
     * onDestroyView so the old view is not kept.
     */
    private var faceContainer: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    /**
     * Refreshes on resume because VIP state or the clip's count may have changed while another
     * screen was on top.
     */
    override fun onResume() {
        super.onResume()
        refreshMakeButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        faceContainer = view.findViewById(R.id.faceContainer)
        // Reset so bindFacesList runs again for the new view, since its guard outlives the old
        // view.
        facesLoaded = false

        faceContainer = view.findViewById(R.id.faceContainer)

        view.findViewById<View>(R.id.tvMake)?.let {
            it.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    it.isEnabled = false
                    // The button stays disabled until the coroutine hands the current images to
                    // onImagesChanged, which blocks repeat taps; with no value yet an empty
                    // SparseArray is used.
                    lifecycleScope.launch {
                        val copy = makeViewModel.getDisplayMagicImgs().value
                            ?: SparseArray<MagicMakeSrcImg>()
                        withContext(Dispatchers.Main) {
                            it.isEnabled = true
                            onImagesChanged(copy)
                        }
                    }
                }
            })
        }
        makeViewModel
            .getDisplayMagicImgs()
            .observe(viewLifecycleOwner) {
                refreshMakeButton()
            }
        VipPresenter.observe(viewLifecycleOwner) {
            refreshMakeButton()
        }
        observeSelectedClip()
    }

    /**
     * Only observes once resumed, because observeSelectedClip uses viewLifecycleOwner.
     */
    override fun onClipVisible() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            observeSelectedClip()
        }
    }

    /**
     * Keyed by clip id so each clip's count LiveData gets a single observer per view; cleared in
     * onDestroyView so a recreated view observes again.
     */
    private val clipObservers = HashMap<String, Observer<Int>>()

    private fun observeSelectedClip() {
        val isVip = VipPresenter.vipInfo?.isVip
        val clip = this@Dance3DFragment.clip
        val clipId = clip?.id ?: return
        val makeCount = clipViewModel.getClipIndex(MagicImgType.DANCE_3D, clipId)
        if (clipObservers[clipId] == null) {
            val clipObserver = ClipIdObserver(clipId, this)
            clipObservers[clipId] = clipObserver
            makeCount.observe(viewLifecycleOwner, clipObserver)
        }
    }

    /**
     * An observer stays attached after the fragment moves to another clip, so onChanged refreshes
     * only when the fragment's current clip still has this id.
     */
    private class ClipIdObserver(
        private val clipId: String,
        private val fragment: Dance3DFragment
    ) : Observer<Int> {

        override fun onChanged(makeCount: Int?) {
            val selectClip = fragment.clip ?: return
            if (selectClip.id == clipId) {
                fragment.refreshMakeButton()
            }
        }
    }

    /**
     * The usable count is the smaller of picked images and faces, e.g. 3 images with 2 faces gives
     * 2. A VIP gets the VIP multi-face text when that count is above 1. Otherwise the clip's count
     * (0 when unknown) is shown as the number left, e.g. count 2 and makeCount 1 gives the
     * multi-face text formatted with 1. With 0 left it shows the VIP multi-face text instead.
     */
    private fun refreshMakeButton() {
        val clips = makeViewModel.getDisplayMagicImgs().value
        val count = min(clips?.size() ?: 0, faces.size)
        val enable = count > 0 || false
        view?.findViewById<TextView>(R.id.tvMake)?.isEnabled = enable
        val vipInfo = VipPresenter.vipInfo
        if (vipInfo?.isVip == true) {
            val make = view?.findViewById<TextView>(R.id.tvMake)
            if (count > 1) {
                make?.text = getString(R.string.myyh_start_make_multiple_face_vip)
            } else {
                make?.text = getString(R.string.myyh_start_make)
            }
        } else {
            val clip = this@Dance3DFragment.clip
            val makeCount = clip?.id?.let { clipId ->
                val makeCount = clipViewModel.getClipIndex(MagicImgType.DANCE_3D, clipId)
                makeCount.value
            } ?: 0

            if (count > 1) {
                val leftCount = makeCount.coerceAtLeast(0)
                val make = view?.findViewById<TextView>(R.id.tvMake)
                if (leftCount > 0) {
                    val text = getString(R.string.myyh_start_make_multiple_face, leftCount)
                    make?.text = text
                } else {
                    make?.text = getString(R.string.myyh_start_make_multiple_face_vip)
                }
            } else {
                val make = view?.findViewById<TextView>(R.id.tvMake)
                make?.isEnabled = enable

                val text = getString(R.string.myyh_start_make)
                val make1 = view?.findViewById<TextView>(R.id.tvMake)
                make1?.text = text
            }
        }
    }

    /**
     * Selecting more than one image without VIP and with no count left opens the pay dialog
     * instead of starting the make.
     */
    private fun onImagesChanged(array: SparseArray<MagicMakeSrcImg>) {
        val faceCount = faces.size
        val selectCount = array.size()
        MagicImageTracker.trackFaceCount(faceCount, selectCount, faceCount == selectCount, MagicImgType.DANCE_3D)
        val clipId = this@Dance3DFragment.clip?.id
        val isVip = VipPresenter.vipInfo?.isVip ?: false
        val count = clipId?.let {
            val count = clipViewModel.getClipIndex(MagicImgType.DANCE_3D, it)
            count.value
        } ?: 0
        if (selectCount > 1 && (!isVip && count <= 0)) {
            showPayDialog()
            return
        }

        val context = context ?: return
        val clip = this@Dance3DFragment.clip ?: return
        // SparseArray lookup is by key, so with 3 faces and images at keys 0 and 2 the list
        // becomes [image0, EMPTY, image2]. It always has exactly faceCount entries.
        val srcInfoList = ArrayList<MagicMakeSrcImg>()
        for (i in 0 until faceCount) {
            val image = array[i]
            srcInfoList.add(image ?: MagicMakeSrcImg.EMPTY)
        }
        MagicImageTracker.trackClip(clip, MagicImgType.DANCE_3D)
        Dance3DMakeActivity.start(context, null, clip, srcInfoList, faceCount)
    }

    private var facesLoaded = false
    private val faces = mutableListOf<FaceInfo>()
    private var selectedIndex = -1
    /**
     * Registered as a field initializer so it exists before the fragment starts, as the activity
     * result API requires. selectedIndex is set just before launch. An OK result with no data
     * clears that slot.
     */
    private val pickerLauncher = registerForActivityResult(PhotoPickerContract()) { (resultCode, data) ->
        if (selectedIndex >= 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uriPath = data.uri?.let { UriUtils.getPath(AppDirs.getApplication(), it) }
                applyImage(selectedIndex, MagicMakeSrcImg(data.uri, uriPath, data.url, data.guid, null))
            } else {
                applyImage(selectedIndex, null)
            }
        }
    }

    /**
     * Uses getMagicImgs rather than the display images to tell whether this is the first photo.
     * The first photo prompts whether to fill every slot. Cancel fills only this slot, confirm
     * fills all faces.size slots.
     */
    private fun applyImage(index: Int, srcInfo: MagicMakeSrcImg?) {
        val srcImages = makeViewModel.getMagicImgs().value
        val size = srcImages?.size() ?: 0
        if (size == 0 && srcInfo != null) {
            val dialog = TipDialogV2.newInstance(getString(R.string.apply_current_img_to_all_placeholder), null, getString(R.string.cancel), getString(R.string.ok), false)
            dialog.listener = (object : TipDialogV2.TipDialogCallback {
                override fun onCancel() {
                    // 第自己选，不需要全部应用
                    makeViewModel.applyToSlot(index, faces.size, srcInfo, false)
                }

                override fun onConfirm(dontShow: Boolean) {
                    // 直接应用到所有人脸
                    makeViewModel.applyToSlot(index, faces.size, srcInfo, true)
                }

            })
            dialog.show(childFragmentManager, "fillAll")
        } else {
            makeViewModel.applyToSlot(index, faces.size, srcInfo, false)
        }
    }

    /**
     * Each newly applied clip rebuilds the face slots through loadClipFaces.
     */
    override fun applyClip(clip: VideoClip?) {
        super.applyClip(clip)
        loadClipFaces()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Slots are only initialised when the clip already has faces. A clip without faces gets
        // its slots from bindFacesList after loading.
        if (isVisibleToUser && hasFaces(this@Dance3DFragment.clip)) {
            makeViewModel.initSlots(faces.size)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clipObservers.clear()
        faceContainer = null
    }

    /**
     * Runs at most once per view because of facesLoaded. faces is replaced only when the new list
     * differs, so passing faces itself keeps it intact.
     */
    private fun bindFacesList(list: List<FaceInfo>) {
        if (facesLoaded) return
        facesLoaded = true
        if (list != faces) {
            faces.clear()
            faces.addAll(list)
        }
        val container = faceContainer
        if (container != null) {
            container.removeAllViews()

            list.withIndex().forEach { (index, faceInfo) ->
                val view = layoutInflater.inflate(R.layout.magic_profile_3d_dance_face_item, null, false)
                // Items are faceItemSize wide and 6dp taller, with 4dp margins on each side. At
                // density 3 and a 201.6px faceItemSize the item is 201x219px with 12px margins.
                val itemWith = faceItemSize.toInt() + (6 * Resources.getSystem().displayMetrics.density).toInt()
                val layoutParams = LinearLayout.LayoutParams(faceItemSize.toInt(), itemWith)
                layoutParams.leftMargin = (4 * Resources.getSystem().displayMetrics.density).toInt()
                layoutParams.rightMargin = (4 * Resources.getSystem().displayMetrics.density).toInt()
                view.layoutParams = layoutParams
                container.addView(view, index)
                // Binding with no image shows the face thumbnail dimmed until a photo is picked.
                bindFaceItem(index, null, faceInfo)
                view.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        requestPickPhoto(index)
                    }
                })
            }

            makeViewModel.initSlots(faces.size)
            // Redraws every slot on each change of the display images. With faces, each index is
            // looked up, so missing keys reset that slot to its thumbnail. With no faces, only
            // keys present in the array are drawn.
            makeViewModel.getDisplayMagicImgs().observe(viewLifecycleOwner, Observer {
                if (faces.isEmpty()) {
                    it.forEach { key, value ->
                        applyImageToFace(key, value)
                    }
                } else {
                    faces.forEachIndexed { index, _ ->
                        applyImageToFace(index, it[index])
                    }
                }
                view?.findViewById<TextView>(R.id.tvMake)?.isEnabled = it.size() > 0 || false
            })
        }
    }

    /**
     * Asks for storage permission before every pick. A denial does nothing, and the slot index is
     * stored only on grant.
     */
    private fun requestPickPhoto(index: Int) {
        val perm = PermissionUtil.Permission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            getString(R.string.gallery_permission),
            getString(R.string.gallery_permission_explanation)
        )
        PermissionUtil.getInstance().requestPermission(requireContext(), perm, object : PermissionUtil.SingleResultCallback {
            override fun onResult(permissionGranted: Boolean, shouldShowSettings: Boolean) {
                if (!permissionGranted) return
                selectedIndex = index
                val images = makeViewModel.getDisplayMagicImgs().value
                // Tells the picker whether this slot already holds a photo.
                val hasPicked = images?.get(selectedIndex) != null
                pickerLauncher.launch(hasPicked)
            }
        })
    }

    private fun applyImageToFace(index: Int, srcInfo: MagicMakeSrcImg?) {
        val info = faces.getOrNull(index)
        bindFaceItem(index, srcInfo, info)
    }

    /**
     * Does nothing if the item at index or its inner views are absent. Without an image the
     * container is dimmed to 0.4 and the face thumbnail is shown. With one, the url is used first
     * and the uri only when url is null.
     */
    private fun bindFaceItem(index: Int, srcInfo: MagicMakeSrcImg?, info: FaceInfo?) {
        faceContainer?.getChildAt(index)?.let {
            val container = it.findViewById<ViewGroup>(R.id.vgImgContainer) ?: return
            val face = it.findViewById<ImageView>(R.id.ivFace) ?: return
            if (srcInfo == null) {
                container.alpha = 0.4f
                info?.let { info ->
                    info.thumbnail?.let {
                        ImageLoader.fromUrl(it).into(face)
                    }
                }
            } else {
                container.alpha = 1f
                srcInfo.url?.let {
                    ImageLoader.fromUrl(it).into(face)
                } ?: srcInfo.uri?.let {
                    ImageLoader.fromUrl(it.toString()).into(face)
                }
            }
        }
    }

    private fun loadClipFaces() {
        // Page index comes from arguments and defaults to 0 when absent.
        var index = arguments?.getInt("key_page_index", 0) ?: 0
        val hasFaces = hasFaces(this@Dance3DFragment.clip)
        // A clip without faces is fetched by id in a coroutine, then handed to the host and bound.
        // A clip without an id is left as is.
        if (!hasFaces) {
            val clipId = this@Dance3DFragment.clip?.id ?: return
            lifecycleScope.launch {
                val clip = loadClip(clipId)
                this@Dance3DFragment.clip = clip
                this@Dance3DFragment.clip?.let {
                    (activity as? MakeHost)?.bindClip(index, it)
                }
                this@Dance3DFragment.clip?.let {
                    bindFacesList(it.faces)
                }
            }
        } else {
            val clip = this@Dance3DFragment.clip ?: return
            bindFacesList(clip.faces)
            (activity as? MakeHost)?.bindClip(index, clip)
        }
    }

    /**
     * Suspends until MakeViewModel returns the clip; callers run it inside lifecycleScope.
     */
    suspend fun loadClip(clipId: String): VideoClip {
        return makeViewModel.loadClip(clipId)
    }

    /**
     * False for a null clip, null faces or an empty face list.
     */
    fun hasFaces(clip: VideoClip?): Boolean {
        return !clip?.faces.isNullOrEmpty()
    }

    companion object {

        /**
         * Computed once per process: screen width minus 12dp on each side, split into five, e.g.
         * (1080 - 72) / 5 = 201.6px at density 3.
         */
        private val faceItemSize = (ScreenUtil.getScreenWidth() - (12 * Resources.getSystem().displayMetrics.density).toInt() * 2) / 5f

        /**
         * The position and clip are given to the new fragment through bindClip before it is
         * attached.
         */
        fun newInstance(position: Int, clip: VideoClip): Dance3DFragment {
            return Dance3DFragment().also {
                it.bindClip(position, clip)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Delivered on the main thread. Only a fragment whose user visible hint is set records the
     * make, with the current image count and pay type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent) {
        if (userVisibleHint) {
            val clip = this@Dance3DFragment.clip ?: return
            val clipId = clip.id
            val clipTitle = clip.title
            val images = makeViewModel.getDisplayMagicImgs().value
            MagicImageTracker.trackMake(StatisticEvent.MAKE, clipId, clipTitle, images?.size() ?: 0, event.payType, MagicImgType.DANCE_3D)
        }
    }

    /**
     * Passes null purchase info when no clip is bound, otherwise the clip id, title and image
     * count.
     */
    fun showPayDialog() {
        val clip: MotuMakeInfo? = this@Dance3DFragment.clip?.let {
            MotuMakeInfo(it.id, it.title, makeViewModel.getDisplayMagicImgs().value?.size() ?: 0)
        }
        PayForVipFragment.show(clip, childFragmentManager, "tag_pay")
    }

    /**
     * The input says whether the slot already has a photo. The output pairs the result code with
     * the picked photo, which is null when the intent or its extra is missing.
     */
    class PhotoPickerContract : ActivityResultContract<Boolean, Pair<Int, PhotoPickerResult?>>() {

        override fun createIntent(context: Context, input: Boolean): Intent {
            val intent = Intent(context, Dance3DPhotoPicker::class.java)
            intent.putExtra("extra_dance_type", MagicImgType.DANCE_3D)
            intent.putExtra("extra_has_picked", input)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Pair<Int, PhotoPickerResult?> {
            val photoResult = intent?.getParcelableExtra<PhotoPickerResult>("result_extra_img_info")
            return resultCode to photoResult
        }

    }

}
