/*
 * Fills a RecyclerView with three kinds of rows in a fixed order: one account header at position
 * 0, then one row per server SettingItem, then one row per CustomItemModel. The position alone
 * picks the view type, and each bind subtracts its section's start to index its own list, so the
 * two lists must not change size without a matching notify call. The header is built from
 * personalData and vipInfo, which setPersonalData and setVipInfo replace before redrawing just
 * that row. Switch and VIP taps go to the listener and handler given at construction.
 */
package com.tellavo.zao.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.PersonalData
import com.tellavo.zao.models.setting.CustomItemModel
import com.tellavo.zao.models.setting.SettingItem
import com.tellavo.zao.payment.model.UserVipInfo
import com.tellavo.zao.setting.SettingSwitchListener
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils

/**
 * Settings list: the account header (avatar, nickname, VIP, notification switch) first, then the
 * server's setting rows, then the app's own rows (blacklist, update, laboratory, cache, logout).
 */
class SettingAdapter(
    private val settingItems: List<SettingItem>,
    private var personalData: PersonalData?,
    private var vipInfo: UserVipInfo?,
    private val customItems: List<CustomItemModel>,
    private val switchListener: SettingSwitchListener,
    private val vipClickHandler: VipClickHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes. getItemViewType derives them from the position, and onCreateViewHolder maps
     * them to holders.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_SETTING = 1
        private const val TYPE_CUSTOM = 2
    }

    /**
     * Only the header row reads the VIP info, so refreshing position 0 is enough.
     */
    fun setVipInfo(info: UserVipInfo?) {
        vipInfo = info
        notifyItemChanged(0)
    }

    /**
     * Replaces the account data shown in the header. Like setVipInfo, it redraws only row 0.
     */
    fun setPersonalData(data: PersonalData?) {
        personalData = data
        notifyItemChanged(0)
    }

    /**
     * First adapter position of the custom rows: one header plus the setting rows. With 4 setting
     * items, the custom rows start at 5.
     */
    fun customItemStartPosition(): Int = 1 + settingItems.size

    /**
     * Example: 4 setting items and 3 custom items give 8 rows, with 0 the header, 1-4 the settings
     * and 5-7 the custom rows.
     */
    override fun getItemCount(): Int = 1 + settingItems.size + customItems.size

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_HEADER
        // Positions 1 up to customItemStartPosition() - 1 are server rows, and everything after
        // them is a custom row.
        position < customItemStartPosition() -> TYPE_SETTING
        else -> TYPE_CUSTOM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> AccountHeaderViewHolder(inflater.inflate(R.layout.setting_item_account_header, parent, false))
            // Server rows and custom rows inflate the same layout but get different holders, so
            // each list is bound by its own code.
            TYPE_SETTING -> ServerItemViewHolder(inflater.inflate(R.layout.setting_item, parent, false))
            else -> SettingItemViewHolder(inflater.inflate(R.layout.setting_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder indexes its list relative to its section. Position 3 binds settingItems[2],
        // and with 4 setting items, position 6 binds customItems[1].
        when (holder) {
            is AccountHeaderViewHolder -> holder.bind(personalData, switchListener, vipInfo, vipClickHandler)
            is ServerItemViewHolder -> holder.bind(settingItems[position - 1])
            is SettingItemViewHolder -> holder.bindItem(customItems[position - customItemStartPosition()])
        }
    }

    /** A row the server describes: its title and icon; a tap opens the row's first target. */
    private class ServerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.setting_item_title)
        private val rightText: TextView = itemView.findViewById(R.id.tv_right_title)
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val dividerView: View = itemView.findViewById(R.id.line_view)

        /**
         * Every value is set on each bind, including the zero margins, the visible divider and the
         * cleared icon, because a recycled holder still carries the look of the row it showed
         * before.
         */
        fun bind(item: SettingItem) {
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            // A first item gets 24dp above it, and a last item gets 24dp below it and no divider,
            // which spaces the rows off as a block.
            layoutParams.topMargin = if (item.isFirstItem) ViewUtils.dpToPx(24.0f) else 0
            layoutParams.bottomMargin = if (item.isLastItem) ViewUtils.dpToPx(24.0f) else 0
            dividerView.visibility = if (item.isLastItem) View.GONE else View.VISIBLE
            titleText.text = item.title
            // Only the first sub-entry is used: its desc fills the right-hand text and its gotoX
            // is the tap target. With no sub-entries, both are null.
            val sub = item.subList?.firstOrNull()
            rightText.text = sub?.desc
            if (!item.icon.isNullOrEmpty()) ImageLoader.display(item.icon, iconView) else iconView.setImageDrawable(null)
            itemView.setOnClickListener { SchemeRouter.goTo(itemView.context, sub?.gotoX) }
        }
    }
}
