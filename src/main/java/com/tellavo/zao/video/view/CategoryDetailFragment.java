/*
 * Fragment showing a two-column, refreshable and pageable grid of themes for one category.
 * newInstance packs the category id, type, source and name into arguments; initView reads them
 * back into fields, and createAdapter and createPresenter copy them into the adapter and the
 * presenter. collectVisibleUrls gathers a playable URL for each on-screen item and hands the list
 * to the logger's preloadUrls.
 */
package com.tellavo.zao.video.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.models.ThemeModel;
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView;
import com.tellavo.zao.ui.common.BaseRefreshListPage;
import com.tellavo.zao.video.presenter.CategoryDetailPresenterImpl;

import d.d.b.d.PlayHistoryHelper;
import d.d.b.p.VisibilityUtils;
import d.d.b.q.a.ThemeAdapter;
import d.d.b.q.h.ThemeItemClickListener;
import d.d.b.r.Logger;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment extends BaseRefreshListPage<ThemeModel, ThemeAdapter, CategoryDetailPresenterImpl> {

    public Logger logger = new Logger("CategoryDetailFragment");

    public String categoryId;
    public String type;
    public String source;
    public String name;

    /**
     * Static bridge so other classes can run collectVisibleUrls on a given fragment.
     */
    public static void collectVisibleUrls(CategoryDetailFragment fragment) {
        fragment.collectVisibleUrls();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coterie;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public ThemeAdapter createAdapter(ArrayList<ThemeModel> list) {
        return new ThemeAdapter(list, source, name);
    }

    public static CategoryDetailFragment newInstance(String categoryId, String type,
                                                     String source, String name) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in initView; the id is stored under "categoryid".
        bundle.putString("categoryid", categoryId);
        bundle.putString("type", type);
        bundle.putString("source", source);
        bundle.putString("name", name);
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CategoryDetailPresenterImpl createPresenter() {
        // Copies the four fields as they are when called; later changes to the fragment's fields
        // do not reach the presenter.
        CategoryDetailPresenterImpl impl = new CategoryDetailPresenterImpl(this);
        impl.setCategoryId(categoryId);
        impl.setType(type);
        impl.setSource(source);
        impl.setName(name);
        return impl;
    }

    @Override
    public void initView(View root) {
        // Arguments are read before super.initView so the fields are filled before whatever setup
        // the base class performs there.
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("categoryid");
            type = args.getString("type");
            source = args.getString("source");
            name = args.getString("name");
        }
        super.initView(root);
        // Item clicks are handled by a ThemeItemClickListener bound to this fragment.
        getRecyclerView().a(new ThemeItemClickListener(this));

        // Only themes opened with source "tag" are recorded in play history; calling equals on the
        // literal also handles a null source.
        if ("tag".equals(source)) {
            PlayHistoryHelper.record(categoryId, type, name);
        }
    }

    public final void collectVisibleUrls() {
        ArrayList<ThemeModel> dataList = getDataList();
        LoadMoreRecyclerView recyclerView = getRecyclerView();
        // Nothing is collected when there is no recycler view or no loaded data.
        if (null != recyclerView && !dataList.isEmpty()) {
            int[] visiblePositions = VisibilityUtils.getVisiblePositions(recyclerView);
            List<String> visibleUrls = new ArrayList<>();
            for (int i = 0; i < visiblePositions.length; i++) {
                int position = visiblePositions[i];
                // Positions outside the loaded data are skipped; with visible positions 0, 1 and 5
                // over four items, only 0 and 1 are used.
                if (position >= 0 && position < dataList.size()) {
                    ThemeModel.SourceBean sourceBean = dataList.get(position).getSource();
                    String fastH264 = sourceBean.getFast_h264();
                    // Falls back to the plain URL when the fast H264 one is empty or null, and an
                    // item with neither adds nothing.
                    if (TextUtils.isEmpty(fastH264)) {
                        fastH264 = sourceBean.getUrl();
                    }
                    if (!TextUtils.isEmpty(fastH264)) {
                        visibleUrls.add(fastH264);
                    }
                }
            }
            // The list can be empty here if no visible item had a URL.
            logger.preloadUrls(visibleUrls);
        }
    }
}
