package com.tellavo.zao.ui.base.recyclerview

import android.content.Context
import android.util.AttributeSet

/**
 * The list of the refresh pages; same paging as LoadMoreRecyclerView2.
 */
open class LoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LoadMoreRecyclerView2(context, attrs, defStyle)
