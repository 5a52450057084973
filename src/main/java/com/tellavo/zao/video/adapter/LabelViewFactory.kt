/*
 * Turns Label values into TextView cells for an AdaptiveLayout. createView inflates a cell from
 * layout_label, and bindView fills it with the label's name, colour and a tap handler. A tap logs
 * the event through EventTracker and opens TopicTActivity for that label's name and type.
 */
package com.tellavo.zao.video.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.Label
import com.tellavo.zao.ui.base.widget.AdaptiveLayout
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.view.TopicTActivity

class LabelViewFactory : AdaptiveLayout.CellAdapter<TextView, Label> {
    override fun createView(context: Context?, parent: ViewGroup?): TextView {
        return inflateLabel(context, parent)
    }

    override fun bindView(position: Int, view: TextView, cellValue: Label) {
        bindLabel(position, view, cellValue)
    }

    private fun inflateLabel(context: Context?, parent: ViewGroup?): TextView {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view; the cast requires layout_label's root to be a TextView.
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_label, parent, false) as TextView
    }

    private fun bindLabel(position: Int, cellView: TextView, cellValue: Label) {
        // A null or empty name only clears the text and sets no colour or listener; otherwise a
        // name like "travel" is shown as "#travel".
        if (TextUtils.isEmpty(cellValue.name)) {
            cellView.text = ""
        } else {
            cellView.text = "#" + cellValue.name
            cellView.setTextColor(ViewUtils.getColorById(cellValue.textColor))
            cellView.setOnClickListener(LabelClickListener(cellValue, cellView))
        }
    }

    // Opens the topic page for the tapped label
    class LabelClickListener(
        private val label: Label,
        private val cellView: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventTracker.trackClipTagTap(label.name)
            TopicTActivity.start(cellView.context, label.name, label.type)
        }

    }

}
