package com.tellavo.zao.photostudio.widget;

/**
 * Told the adapter position of the page a snapping RecyclerView settles on.
 */
public abstract class PageChangeListener {
    public abstract void onPageSelected(int position);
}
