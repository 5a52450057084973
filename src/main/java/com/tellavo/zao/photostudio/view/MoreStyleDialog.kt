/*
 * Shows a bottom sheet grid of photo styles taken from the fragment arguments, marks the current
 * one and reports a newly picked label. The secondary constructor stores the list under "styles"
 * in the arguments and keeps the listener in a field. onDialogReady builds one PhotoStyleMoreItem
 * per style and marks the item whose label equals selectedStyle, so that value must be set before
 * onDialogReady runs. A click on a different label dismisses the sheet, records the label, then
 * notifies the listener.
 */
package com.tellavo.zao.photostudio.view

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.photostudio.adapter.PhotoStyleMoreItem
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.ViewUtils
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.SimpleCementAdapter
import com.talvetra.framework.cement.eventhook.OnClickEventHook

class MoreStyleDialog() : RoundBottomSheetDialogFrag() {

    private var onStyleSelectedListener: OnStyleSelectedListener? = null

    constructor(styleList: List<PhotoStyle>, onStyleSelectedListener: OnStyleSelectedListener) : this() {
        arguments = Bundle().apply { putParcelableArrayList("styles", ArrayList(styleList)) }
        this.onStyleSelectedListener = onStyleSelectedListener
    }

    /**
     * Reads the arguments on every access and throws if they are null or hold no "styles" list, as
     * after the no-argument constructor with nothing set.
     */
    private val styleList: List<PhotoStyle> get() = arguments!!.getParcelableArrayList<PhotoStyle>("styles")!!

    private lateinit var rcStyleList: RecyclerView

    private var selectedStyle: String? = null
    private var showing = false
    override fun getLayoutResId(): Int = R.layout.dialog_photo_studio_more_style

    override fun initViews() {
        rcStyleList = findView(R.id.rc_style_list) as RecyclerView
        // SingleSpanLookup gives every item one of the two spans, so each row holds two styles.
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.spanSizeLookup = SingleSpanLookup()
        rcStyleList.layoutManager = gridLayoutManager
    }

    override fun onDialogReady() {
        val models = mutableListOf<PhotoStyleMoreItem>()
        for (style in styleList) {
            models.add(PhotoStyleMoreItem(style))
        }
        // A null or empty selectedStyle skips marking, leaving every item as constructed.
        if (!TextUtils.isEmpty(selectedStyle)) {
            for (model in models) {
                model.setSelected(TextUtils.equals(selectedStyle, model.getLabel()))
            }
        }
        val adapter = SimpleCementAdapter()
        adapter.updateDataList(models)
        adapter.addEventHook(object : OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: CementModel<*>) {
                if (rawModel is PhotoStyleMoreItem) {
                    // A click on the already selected label does nothing, and the context check
                    // drops clicks once the fragment is detached.
                    if (!TextUtils.equals(selectedStyle, rawModel.style.label) && context != null) {
                        this@MoreStyleDialog.dismiss()
                        // The field is set before the callback, so the listener receives the new
                        // label.
                        this@MoreStyleDialog.setSelectedStyle(rawModel.style.label)
                        onStyleSelectedListener?.onStyleSelected(selectedStyle)
                    }
                }
            }

            // Only MoreStyleViewHolder root views get the click hook; other holders return null
            // and get none.
            override fun onBindMany(viewHolder: CementViewHolder): List<View>? {
                if (viewHolder is PhotoStyleMoreItem.MoreStyleViewHolder) {
                    return listOf(viewHolder.rootView)
                }
                return null
            }
        })
        rcStyleList.adapter = adapter
    }

    /**
     * A 2000 px screen gives a peek height of 1200 px.
     */
    override fun getPeekHeight(): Int = (ViewUtils.getScreenHeight() * 0.6).toInt()

    override fun onDialogShown() {
        super.onDialogShown()
        showing = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        showing = false
    }

    fun setSelectedStyle(style: String?) {
        // Equal values, including both null, leave the field unchanged.
        if (TextUtils.equals(style, selectedStyle)) {
            return
        }
        selectedStyle = style
    }

    interface OnStyleSelectedListener {
        fun onStyleSelected(style: String?)
    }

    internal class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = 1
    }

    companion object {
    }
}
