/*
 * Presenter that pages theme lists for one category, keeping the filter values the fragment passes
 * in and a running offset. refresh and loadMore both call loadData, which sends the offset, a page
 * size of 20 and the filters to the theme API and hands the result to ThemeCallback together with
 * the refresh flag. The offset is moved only through the static setOffset.
 */
package com.tellavo.zao.video.presenter;

import com.tellavo.zao.mvp.BasePresenter;
import com.tellavo.zao.video.view.CategoryDetailFragment;

import d.d.b.b.b.ServiceFactory;
import d.d.b.o.g.ListPresenter;
import d.d.b.q.b.ThemeApi;
import d.d.b.q.d.PagingPresenter;
import d.d.b.q.f.ThemeCallback;

public class CategoryDetailPresenterImpl extends BasePresenter implements ListPresenter, PagingPresenter {

    public CategoryDetailFragment fragment;
    /**
     * Start position of the next page; loadData never advances it itself.
     */
    public int offset = 0;
    public String categoryId;
    public String type;
    public String source;
    public String name;

    public CategoryDetailPresenterImpl(CategoryDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static int getOffset(CategoryDetailPresenterImpl presenter) {
        return presenter.offset;
    }

    public static CategoryDetailFragment getFragment(CategoryDetailPresenterImpl presenter) {
        return presenter.fragment;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static int setOffset(CategoryDetailPresenterImpl presenter, int offset) {
        presenter.offset = offset;
        return offset;
    }

    @Override
    public void refresh() {
        loadData(true);
    }

    @Override
    public void loadMore() {
        loadData(false);
    }

    public final void loadData(boolean refresh) {
        if (refresh) {
            // A refresh always restarts from the first item, while loadMore reuses whatever offset
            // was last stored through setOffset, so two loadMore calls with no update in between
            // request the same page.
            offset = 0;
        }
        // 20 items per page
        ServiceFactory.request(ServiceFactory.create(ThemeApi.class).getThemes(offset, 20, categoryId, type,
                source, name), new ThemeCallback(this, refresh));
    }
}
