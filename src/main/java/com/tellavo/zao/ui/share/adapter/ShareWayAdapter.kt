/*
 * Lists share targets in a RecyclerView and reports taps to a listener. The incoming list is
 * filtered once, in the constructor, to drop WeChat and QQ targets whose app is missing. Later
 * installs or removals only show up when a new adapter is built. On bind, each type is looked up
 * for its icon and name, margins are set by position, and a click hands the model to the listener.
 */
package com.tellavo.zao.ui.share.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.installedapp.PackageChecker

class ShareWayAdapter(
    shareWayModels: List<ShareWayModel>,
    itemListener: OnShareWayClickListener
) : RecyclerView.Adapter<ShareWayAdapter.ShareWayViewHolder>() {

    private var shareWayModels: List<ShareWayModel>
    private val itemListener: OnShareWayClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareWayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_share_way, parent, false)
        return ShareWayViewHolder(view)
    }

    override fun getItemCount(): Int {
        return shareWayModels.size
    }

    override fun onBindViewHolder(holder: ShareWayViewHolder, position: Int) {
        val model = shareWayModels[position]
        val shareWayInfo = ShareWayModel.getShareWayInfo(model.type)
        // When the type has no info, this bind does not set the icon or the label.
        if (shareWayInfo != null) {
            holder.shareImg.setImageResource(shareWayInfo.shareWayResImg)
            holder.shareWayTv.text = shareWayInfo.shareWayName
        }

        // Position 0 gets 28dp on the left and every other item gets 10dp. Each item also gets
        // 10dp on the right, so neighbours sit 20dp apart.
        val leftSpace: Int =
            if (position == 0) ViewUtils.dpToPx(28f) else ViewUtils.dpToPx(10f)
        val topSpace = ViewUtils.dpToPx(0f)
        val rightSpace = ViewUtils.dpToPx(10f)
        val marginLp = holder.rootLayout.layoutParams as RecyclerView.LayoutParams
        marginLp.setMargins(leftSpace, topSpace, rightSpace, 0)
        // Assigning the params back makes the view apply the changed margins.
        holder.rootLayout.layoutParams = marginLp

        // A new listener is set on each bind, so a tap reports the model bound at this position.
        holder.itemView.setOnClickListener(object : ClickListener() {
            public override fun onClick(v: View) {
                itemListener.onShareWayClick(model)
            }
        })
    }

    class ShareWayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shareImg: ImageView
        val shareWayTv: TextView
        val rootLayout: LinearLayout

        init {
            shareImg = itemView.findViewById(R.id.shareImg)
            shareWayTv = itemView.findViewById(R.id.shareWayTv)
            rootLayout = itemView.findViewById(R.id.rootLayout)
        }
    }

    interface OnShareWayClickListener {
        fun onShareWayClick(model: ShareWayModel)
    }

    // Share ways whose app is not installed are hidden.
    private fun isShareWayVisible(shareWayModel: ShareWayModel): Boolean {
        val shareWayType: String = shareWayModel.type
        var isVisible = true
        // WeChat types check whether WeChat is installed and QQ types check QQ. Any other type
        // stays visible.
        when (shareWayType) {
            "weixin", "weixin_friend" -> isVisible =
                PackageChecker.isWeChatInstalled(AppDirs.getApplication())
            "qq", "qzone" -> isVisible =
                PackageChecker.isQqInstalled(AppDirs.getApplication())
            else -> isVisible = true
        }
        return isVisible
    }

    init {
        // Filtering runs during construction, so getItemCount and positions refer to the filtered
        // list, not the one passed in.
        this.shareWayModels = shareWayModels.filter { isShareWayVisible(it) }
        this.itemListener = itemListener
    }
}
