/*
 * Supplies one VideoClipSubPage fragment per category, built from that category's id and name with
 * the "main_category" argument, and uses the category name as the page title.
 */
package com.tellavo.zao.video.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.ui.base.adapter.ReflectiveFragmentPagerAdapter
import com.tellavo.zao.video.view.VideoClipSubPage

class CategoryPagerAdapter(fm: FragmentManager, behavior: Int, cateList: List<Category>) :
    ReflectiveFragmentPagerAdapter(fm, behavior) {

    /**
     * Each position indexes this list directly, so a position outside it throws.
     */
    private val categories: List<Category> = cateList

    override fun createFragment(position: Int): Fragment {
        val categoryId = categories[position].categoryid
        val name = categories[position].name
        return VideoClipSubPage.newInstance(categoryId, name, "main_category")
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
