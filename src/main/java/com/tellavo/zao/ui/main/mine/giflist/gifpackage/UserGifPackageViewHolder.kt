/*
 * Shows a package header row as text. The whole item view is a TextView set to the package name,
 * and a row without a package leaves it untouched.
 */
package com.tellavo.zao.ui.main.mine.giflist.gifpackage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.models.UserGifPackageItem

class UserGifPackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView as TextView

    fun bind(data: UserGifPackageItem?) {
        if (data == null || data.gifPackage == null) return
        nameView.text = data.gifPackage!!.name
    }
}
