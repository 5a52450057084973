package com.tellavo.zao.ui.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The page count is fixed at construction and never changes; createFragment builds each page
 * whenever the base adapter asks for it.
 */
abstract class ReflectiveFragmentPagerAdapter(fm: FragmentManager, private val count: Int)
    : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Fragment {
        return createFragment(position)
    }

    abstract fun createFragment(position: Int): Fragment

    /**
     * Reads the superclass's private field "mFragments" by reflection as a list of fragments. Returns null
     * when the position is past the list's end or the field cannot be found or read.
     */
    fun getCachedFragment(position: Int): Fragment? {
        return try {
            val fragmentsField = FragmentStatePagerAdapter::class.java.getDeclaredField("mFragments")
            fragmentsField.isAccessible = true
            val fragments = fragmentsField.get(this) as ArrayList<Fragment>
            if (fragments.size > 0 && position < fragments.size) {
                fragments[position]
            } else {
                null
            }
        } catch (e: NoSuchFieldException) {
            null
        } catch (e: IllegalAccessException) {
            null
        }
    }
}
