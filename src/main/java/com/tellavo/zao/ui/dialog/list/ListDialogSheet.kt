/*
 * A bottom sheet that lists option strings through ListDialogAdapter and closes with its close
 * button. Options are stored in the fragment arguments and read back from the bundle on each
 * access. The listener lives only in a field. The no-arg constructor sets neither, so reading
 * options throws unless arguments with an "options" list are supplied.
 */
package com.tellavo.zao.ui.dialog.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag

class ListDialogSheet() : RoundBottomSheetDialogFrag() {

    private var listener: OnOptionClickListener? = null

    constructor(options: List<String>, listener: OnOptionClickListener?) : this() {
        // The ArrayList copy is made because putStringArrayList accepts only an ArrayList.
        arguments = Bundle().apply { putStringArrayList("options", ArrayList(options)) }
        this.listener = listener
    }

    private val options: List<String> get() = arguments!!.getStringArrayList("options")!!

    override fun initViews() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.dialog_sheet_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = ListDialogAdapter(options, listener)
        requireView().findViewById<View>(R.id.dialog_sheet_close).setOnClickListener {
            dismissSheet()
        }
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_list_bottom_sheet
}
