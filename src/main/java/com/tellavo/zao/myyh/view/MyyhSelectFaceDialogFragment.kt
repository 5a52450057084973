/*
 * Shows the extracted faces as a horizontal list in a bottom sheet, lets the user toggle single
 * faces or all of them, and hands the chosen face rectangles to a listener. Taps only call the
 * activity-scoped FaceSelectViewModel. LiveData observers then push its state back into the view:
 * the face list, each item's selected flag, the select-all state and the label of the make button.
 * The listener is resolved in onAttach. The views are looked up in initViews, which must run
 * before the observers or the touch routing can use them.
 */
package com.tellavo.zao.myyh.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.myyh.bean.ExtractFaceInfo
import com.tellavo.zao.myyh.bean.FaceRect
import com.tellavo.zao.myyh.faceselect.FaceSelectViewModel
import com.tellavo.zao.myyh.item.FaceItem
import com.tellavo.zao.myyh.item.FaceViewHolder
import com.tellavo.zao.payment.presenter.Pay4VipViewModel
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.base.bottomsheet.ZaoBottomSheetDialog
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.video.view.StatusBarUtil

class MyyhSelectFaceDialogFragment : RoundBottomSheetDialogFrag() {

    companion object {
        fun newInstance() = MyyhSelectFaceDialogFragment()
    }

    /**
     * Root panel view; its top edge in window coordinates decides which touches are sent to the
     * activity. It stays null until initViews runs.
     */
    private var container: ViewGroup? = null

    private var titleView: TextView? = null
    private var selectAllContainer: ViewGroup? = null
    private var selectAllIcon: ImageView? = null
    private var selectAllText: TextView? = null
    private var faceListView: RecyclerView? = null
    private var makeButton: TextView? = null

    /**
     * Stays null if neither the parent fragment nor the host implements the interface; the make
     * button then does nothing.
     */
    private var callback: SelectFaceListener? = null

    /**
     * Scoped to the host activity, so the same instance and its selection are shared with other
     * users of that activity.
     */
    private val viewModel: FaceSelectViewModel by activityViewModels()

    private val faceListAdapter = ItemAdapter()

    interface SelectFaceListener {

        fun onFacesSelected(faces: List<FaceRect>)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When a parent fragment exists, the let returns Unit, so the context is never checked,
        // even if the parent does not implement the listener.
        parentFragment?.let {
            if (it is SelectFaceListener) {
                callback = it
            }
        } ?: let {
            if (context is SelectFaceListener) {
                callback = context
            }
        }
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_fragment_myyh_select_face
    override fun getPeekHeight(): Int = FrameLayout.LayoutParams.MATCH_PARENT
    override fun getDefaultThemeResId(): Int = R.style.DimDisabledBottomSheetDialogTheme

    override fun createDialog(): ZaoBottomSheetDialog {
        return object : ZaoBottomSheetDialog(requireContext(), theme) {
            // Touches above the panel are passed on to the owner activity
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                // An IllegalArgumentException raised while dispatching is reported, and the event
                // is treated as unhandled by returning false.
                return try {
                    val location = IntArray(2)
                    this@MyyhSelectFaceDialogFragment.container?.let {
                        it.getLocationInWindow(location)
                        // Both values are window coordinates. For example, with the panel top at
                        // 300px, a touch at y=120 goes to the activity and a touch at y=450 stays
                        // in the dialog.
                        if (ev.y < location[1] && ownerActivity != null) {
                            ownerActivity!!.dispatchTouchEvent(
                                ev
                            )
                        } else {
                            super.dispatchTouchEvent(ev)
                        }
                    } ?: let {
                        super.dispatchTouchEvent(ev)
                    }
                } catch (ex: IllegalArgumentException) {
                    CommonUtil.reportError(ZaoBottomSheetDialog.DispatchTouchException(ex))
                    false
                }
            }

            /**
             * After the dialog handles back, the activity also receives it, so one press reaches
             * both.
             */
            override fun onBackPressed() {
                super.onBackPressed()
                this@MyyhSelectFaceDialogFragment.activity?.onBackPressed()
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setLightStatusBar(requireActivity(), dialog?.window!!, true)
        // The dialog is not cancelable, so back handling rests on the onBackPressed override
        // above.
        isCancelable = false

        container = requireView().findViewById(R.id.container)
        titleView = requireView().findViewById(R.id.tvTitle)

        selectAllIcon = requireView().findViewById(R.id.ivAllSelected)
        selectAllText = requireView().findViewById(R.id.tvAllSelected)
        selectAllContainer = requireView().findViewById(R.id.vgAllSelected)
        faceListView = requireView().findViewById(R.id.rvFaceList)
        makeButton = requireView().findViewById(R.id.tvMake)
        faceListView?.let {
            it.layoutManager =
                LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.adapter = faceListAdapter
        }

        faceListAdapter.addListener(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<FaceViewHolder>(FaceViewHolder::class.java) {

            override fun onClick(
                view: View,
                holder: FaceViewHolder,
                position: Int,
                rawModel: com.talvetra.framework.cement.CementModel<*>
            ) {
                // Other model types in the adapter are ignored.
                if (rawModel !is FaceItem) {
                    return
                }
                val faceIndex = rawModel.faceInfo.faceIndex
                // Only the view model is changed here; the item's own flag is updated later by the
                // selectedFaces observer.
                if (rawModel.isSelected()) {
                    viewModel.deselectFace(faceIndex)
                } else {
                    viewModel.selectFace(faceIndex)
                }
            }

            // Binds the click to the whole item view rather than a child view.
            override fun onBindMany(holder: FaceViewHolder): MutableList<View> {
                return mutableListOf(holder.itemView)
            }

        })

        // Rebuilds every item and reads the current selection at that moment. An item starts
        // selected when an equal ExtractFaceInfo is in the selection.
        viewModel.allFaces.observe(this, Observer<List<ExtractFaceInfo>> { faces ->
            val selectedFaces = viewModel.selectedFaces.value
            faceListAdapter.setItems(faces.map { FaceItem(it, selectedFaces?.contains(it) ?: false) })
        })
        // Only items whose flag differs from the selection are rebound, with payload 1, so
        // unchanged faces are not redrawn.
        viewModel.selectedFaces.observe(this, Observer { selectedFaces ->
            faceListAdapter.dataModels.forEachIndexed { index, cementModel ->
                cementModel as? FaceItem ?: return@forEachIndexed
                val isSelected = selectedFaces.contains(cementModel.faceInfo)
                if (cementModel.isSelected() != isSelected) {
                    cementModel.setSelected(isSelected)
                    faceListAdapter.notifyItemChanged(index, 1)
                }
            }
            refreshMakeButton()
            // Compares counts, not contents. With 3 faces and 3 selected this is true; with 0
            // faces it is false, even though 0 equals 0.
            val isAllSelected = !viewModel.allFaces.value.isNullOrEmpty()
                    && selectedFaces.size == viewModel.allFaces.value?.size
            selectAllIcon?.visibility = if (isAllSelected) View.VISIBLE else View.GONE
            selectAllContainer?.isSelected = isAllSelected
        })
        // The button label depends on the remaining count, so it is refreshed when that count
        // changes.
        viewModel.restCount.observe(this, Observer {
            refreshMakeButton()
        })

        // VIP status also changes the label for multiple faces.
        Pay4VipViewModel.payStatusLiveData.observe(this, Observer {
            refreshMakeButton()
        })

        // Flips the container's flag at once, while the view model updates the selection. The
        // observer later sets the same flag from the counts. The 200ms debounce drops rapid repeat
        // taps.
        selectAllContainer?.setOnClickListener(object : DebouncedClickListener(200L) {
            override fun onDebouncedClick(view: View) {
                selectAllContainer?.let {
                    val selected = !it.isSelected
                    viewModel.setAllSelected(selected)
                    it.isSelected = selected
                }
            }
        })

        // The 1500ms debounce keeps quick repeat taps from sending the selection twice. Only each
        // face's rectangle is passed on.
        makeButton?.setOnClickListener(object : DebouncedClickListener(
            1500L
        ) {
            override fun onDebouncedClick(view: View) {
                viewModel.selectedFaces.value?.let {
                    callback?.onFacesSelected(it.map { faceInfo -> faceInfo.faceRect })
                }
            }
        })
    }

    /**
     * Chooses the label by priority. No selection disables the button. One face gives the plain
     * start text. Several faces give the VIP text, or else a text formatted with restCount (for
     * example 2 faces, not VIP, restCount 5 uses 5), or else the buy-VIP text when the count is
     * unknown.
     */
    private fun refreshMakeButton() {
        val selectedFaces = viewModel.selectedFaces.value
        if (selectedFaces.isNullOrEmpty()) {
            makeButton?.text = this@MyyhSelectFaceDialogFragment.getString(R.string.myyh_not_select_any_face)
            makeButton?.isEnabled = false
        } else {
            val restCount = viewModel.restCount.value
            makeButton?.isEnabled = true
            val isVipUser = Pay4VipViewModel.payStatusLiveData.value?.isVip
            val text = if (selectedFaces.size == 1) {
                this@MyyhSelectFaceDialogFragment.getString(R.string.myyh_start_make)
            } else if (isVipUser == true) {
                this@MyyhSelectFaceDialogFragment.getString(R.string.myyh_start_make_multiple_face_vip)
            } else if (restCount != null) {
                this@MyyhSelectFaceDialogFragment.getString(
                    R.string.myyh_start_make_multiple_face,
                    restCount
                ) ?: this@MyyhSelectFaceDialogFragment.getString(R.string.buy_vip)
            } else {
                this@MyyhSelectFaceDialogFragment.getString(R.string.buy_vip)
            }
            makeButton?.text = text
        }
    }

    /**
     * Does nothing beyond the superclass; the view fields keep their references after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
