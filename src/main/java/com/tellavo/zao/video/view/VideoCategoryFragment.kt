/*
 * Bottom sheet that lists video categories in a three-column grid. Tapping a category opens
 * CategoryDetailActivity with the logmap string given to newInstance. onActivityCreated builds the
 * views and the presenter, which loads categories and reports back through showCategories or
 * showError. It also sets up the sheet with peek height 0, and onStart expands the sheet 200 ms
 * later. dismiss hides the sheet first and returns, so super.dismiss runs only on a call made
 * while the sheet is already hidden or has no behavior.
 */
package com.tellavo.zao.video.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.ui.base.bottomsheet.ZaoBottomSheetDialogFragment
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.adapter.ItemSpacingDecoration
import com.tellavo.zao.video.adapter.VideoCategoryAdapter
import com.tellavo.zao.video.bean.VideoSelection
import com.tellavo.zao.video.contract.CategoryContract.CategoryPresenter
import com.tellavo.zao.video.contract.CategoryContract.CategoryView
import com.tellavo.zao.video.presenter.VideoCategoryPresenterImpl
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.mm.util.thread.MainThreadExecutor

class VideoCategoryFragment : ZaoBottomSheetDialogFragment(), CategoryView {
    private lateinit var recyclerView: RecyclerView

    private lateinit var closeImage: ImageView

    private var behavior: BottomSheetBehavior<FrameLayout>? = null

    private var listener: CategoryListener? = null

    /**
     * Opaque string from the arguments, passed unchanged to every category detail launch; null
     * when absent.
     */
    private var logMap: String? = null

    /**
     * showCategories refills this same list object rather than assigning a new one, then notifies
     * the adapter.
     */
    private val items = ArrayList<VideoSelection>()
    private val adapter = VideoCategoryAdapter(
            items,
            object : VideoCategoryAdapter.OnCategoryClickListener {
                // logMap is read at click time, so the value set in onCreate is used even though
                // this listener is built when the fragment is constructed.
                override fun onCategoryClick(
                        view: View, category: Category) {
                    CategoryDetailActivity
                            .startWithCategory(
                                    view.context, category, logMap)
                }
            })

    private lateinit var presenter: CategoryPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CategoryListener leaves listener null; the cast failure
        // is only logged.
        try {
            listener = context as CategoryListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Without arguments logMap stays null.
            logMap = bundle.getString("logmap")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.main_tab_page_category, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the sheet's container behind the inflated layout transparent.
        view?.run {
            (parent as View).setBackgroundColor(Color.TRANSPARENT)
        }

        //初始化页面
        initViews()
        // behavior is first set here, after initViews; onStart and dismiss read it.
        behavior = (dialog as BottomSheetDialog).behavior

        // Peek 0 with skipCollapsed and hideable means the sheet is either expanded or hidden,
        // with no collapsed resting state.
        behavior!!.setPeekHeight(0)
        behavior!!.setSkipCollapsed(true)
        behavior!!.setHideable(true)
    }

    override fun onStart() {
        super.onStart()
        // Expansion is posted 200 ms after start under the tag "VideoCategoryFragment"; with peek
        // 0 the sheet is not visible until then.
        MainThreadExecutor
                .postDelayed("VideoCategoryFragment", Runnable { behavior!!.state = BottomSheetBehavior.STATE_EXPANDED }, 200L)
    }


    fun initViews() {
        closeImage = view!!.findViewById(R.id.iv_close)
        closeImage.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                dismiss()
            }
        })

        recyclerView = view!!.findViewById(R.id.recyclerview)
        // Each row has three spans and the adapter's getSpanSize decides each position's width,
        // e.g. a span size of 3 takes a full row.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position)
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        adapter.setOnItemClickListener(null)
        recyclerView.adapter = adapter
        // A new presenter is created and asked to load at once; results come back through
        // showCategories or showError.
        presenter = VideoCategoryPresenterImpl(this)
        presenter.loadCategories()
    }

    override fun showCategories(apiList: List<VideoSelection>) {
        // The list is replaced, not appended to, so an empty apiList empties the grid.
        items.clear()
        items.addAll(apiList)
        adapter.notifyDataSetChanged()
    }

    override fun showError() {
        // Shows a load-failure toast and leaves the current items in place.
        ToastUtil.show("加载失败，请重试")
    }

    override fun dismiss() {
        // On a visible sheet the first call only sets STATE_HIDDEN and returns. super.dismiss runs
        // when the sheet is already hidden or behavior is null, e.g. before onActivityCreated.
        behavior?.run {
            if (state != BottomSheetBehavior.STATE_HIDDEN) {
                state = BottomSheetBehavior.STATE_HIDDEN
                return
            }
        }
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Marker interface with no methods; onAttach only checks the host against it.
     */
    interface CategoryListener

    companion object {

        fun newInstance(logMap: String?): VideoCategoryFragment {
            val fragment = VideoCategoryFragment()
            // A new fragment has no arguments yet, so a fresh Bundle is created; a null logMap is
            // stored as a null entry.
            val bundle = fragment.arguments ?: Bundle()
            bundle.putString("logmap", logMap)
            fragment.arguments = bundle
            return fragment
        }
    }
}
