/*
 * Adapts a fixed list of users to RecyclerView rows, inflating one row layout per holder and
 * delegating all binding to RecommendUserViewHolder.
 */
package com.tellavo.zao.ui.friend.recommend

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.account.User

class RecommendUserAdapter(
    private val showRemove: Boolean,
    private val dataList: List<User>,
    private val listener: RecommendItemListener?
) : RecyclerView.Adapter<RecommendUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendUserViewHolder {
        return RecommendUserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_recommend_user_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecommendUserViewHolder, position: Int) {
        // Every row gets the same showRemove flag and listener. The list is read directly, so
        // changes to it reach the screen only after the adapter is notified.
        holder.bind(showRemove, dataList[position], listener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
