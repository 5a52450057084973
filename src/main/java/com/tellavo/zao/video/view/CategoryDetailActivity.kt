/*
 * Opens a screen that hosts a VideoCategoryListFragment for one category, fed either by a Category
 * parcelable or by separate id, title, type, name and source strings. The Launcher methods write
 * those values as intent extras under fixed keys that onCreate reads back, so a key renamed on one
 * side must change on the other. onCreate lets a Category override the loose strings, refuses to
 * build the list without a category id, then installs the fragment and sets the toolbar title.
 */
package com.tellavo.zao.video.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import com.tellavo.zao.R
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.growingio.android.sdk.autoburry.VdsAgent

class CategoryDetailActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_detail_activity)

        val category: Category? = intent.getParcelableExtra("category")
        var categoryId = intent.getStringExtra("categoryId")
        val title = intent.getStringExtra("title")
        var source = intent.getStringExtra("source")
        var type = intent.getStringExtra("type")
        var name = intent.getStringExtra("name")
        val map = intent.getStringExtra("logmap")
        // A Category, put in by startWithCategory, replaces the id, name and type extras and fixes
        // source to "tag"; without one, an empty name becomes title and id joined by a bar, e.g.
        // title "Pets" and id "42" give "Pets|42".
        if (category != null) {
            categoryId = category.categoryid
            name = category.name
            type = category.type
            source = "tag"
        } else if (TextUtils.isEmpty(name)) {
            name = "$title|${categoryId}"
        }

        // Without an id no list can be built, so only an error toast is shown; the activity is not
        // finished and its toolbar is not set up.
        if (TextUtils.isEmpty(categoryId)) {
            showToastRes(R.string.error_wrong_params)
            return
        }
        val fragment = VideoCategoryListFragment.newInstance(categoryId, type, source, name, map)
        val transaction = supportFragmentManager.beginTransaction()
        val replaceTransaction = transaction.replace(R.id.fragment_container, fragment)
        // VdsAgent is handed the same transaction, container id and fragment before the replace is
        // committed.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fragment_container, fragment, replaceTransaction)
        replaceTransaction.commit()
        initToolbar()

        // The toolbar title comes from the Category's name when one was passed, otherwise from the
        // title extra.
        setTitle(if (category != null) category.name else title)
    }

    companion object Launcher {
        fun startWithCategory(context: Context, category: Category, logMap: String?) {
            val intent = Intent(context, CategoryDetailActivity::class.java)
            intent.putExtra("category", category as Parcelable)
            // An empty log map is left out, so onCreate reads "logmap" as null.
            if (!TextUtils.isEmpty(logMap)) {
                intent.putExtra("logmap", logMap)
            }
            context.startActivity(intent)
        }

        fun startWithIds(
            context: Context,
            categoryId: String,
            title: String?,
            source: String,
            type: String,
            name: String,
            logMap: String?
        ) {
            val intent = Intent(context, CategoryDetailActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("source", source)
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title)
            }
            intent.putExtra("type", type)
            intent.putExtra("name", name)
            if (!TextUtils.isEmpty(logMap)) {
                intent.putExtra("logmap", logMap)
            }
            context.startActivity(intent)
            // The topic-tap event is recorded only on this id-based path, after the start request.
            EventTracker.trackTopicTap(categoryId, title)
        }
    }
}
