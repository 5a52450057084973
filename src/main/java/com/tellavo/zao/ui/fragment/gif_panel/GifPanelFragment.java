/*
 * Hosts the GIF panel: a horizontal tab strip above a pager with one BaseGifPanelFragment page per
 * ChatGifType category. initViews asks the presenter for the categories. showGifs then fills the
 * shared tabs list, picks the starting page and builds a fresh pager adapter over that list. Tab
 * taps move the pager and page changes move the tab highlight; both select tabs by the category's
 * getIndex value, not by list position.
 */
package com.tellavo.zao.ui.fragment.gif_panel;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.session.adapter.SessionPanelAdapter;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.session.contract.GifPanelContract;
import com.tellavo.zao.session.presenter.GifPanelPresenterImpl;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.base.adapter.ReflectiveFragmentPagerAdapter;
import com.tellavo.zao.ui.custom.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;

public class GifPanelFragment extends BaseFragment implements GifPanelContract.GifPanelView {

    private ViewPagerSlide viewPager;
    private RecyclerView tabList;

    private GifPagerAdapter pagerAdapter;
    private SessionPanelAdapter tabAdapter;
    /**
     * Backs both the tab adapter and, from showGifs on, the pager adapter. It is refilled in
     * place, so both adapters see the same categories.
     */
    private List<ChatGifType> tabs = new ArrayList<>();
    private User user;

    private GifPanelPresenterImpl presenter;


    public static GifPanelFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        GifPanelFragment fragment = new GifPanelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif_panel;
    }

    @Override
    protected void initViews(View root) {
        Bundle bundle = getArguments();
        user = (User) bundle.getSerializable("user");

        presenter = new GifPanelPresenterImpl(this);

        tabAdapter = new SessionPanelAdapter(tabs);
        tabAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                // The pager position comes from the category's place in tabs, but the highlight is
                // set by its own index value, and the two may differ.
                if (data instanceof ChatGifType) {
                    ChatGifType emojiBean = (ChatGifType) data;
                    int position = tabs.indexOf(emojiBean);
                    viewPager.setCurrentItem(position);
                    tabAdapter.setSelectedIndex(emojiBean.getIndex());
                }
            }
        });
        presenter.loadGifPanel();

        viewPager = findView(R.id.viewpager_gif_panel);
        tabList = findView(R.id.recyclerview_gif_panel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabList.setLayoutManager(layoutManager);
        tabList.setAdapter(tabAdapter);

        // Keeps the tab highlight in step whenever the page changes, including through
        // setCurrentItem from a tab tap or from showGifs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabAdapter.setSelectedIndex(tabs.get(position).getIndex());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setSlide(false);

    }

    @Override
    public void showGifs(ApiResult<PagedResult<ChatGifType>> t) {
        PagedResult<ChatGifType> pagedResult = t.getData();
        // With no data, the current tabs and pages stay as they are.
        if (pagedResult == null) {
            return ;
        }
        List<ChatGifType> list = pagedResult.getLists();
        tabs.clear();
        tabs.addAll(list);

        //默认选中第一个标记为默认的页面
        int selected = 0;
        for (int i = 0; i < list.size(); i ++) {
            if (list.get(i).isDefault()) {
                selected = i;
                break;
            }
        }

        // selected stays 0 when no category is marked default; for example, three categories with
        // the second marked default give selected 1. The size check skips the highlight when the
        // list is empty.
        if (selected < tabs.size()) {
            tabAdapter.setSelectedIndex(tabs.get(selected).getIndex());
        }

        // A new adapter is built on every load because GifPagerAdapter fixes its page count from
        // tabs.size() when it is constructed.
        pagerAdapter = new GifPagerAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selected);
    }

    @Override
    public void showError(String msg) {
        openUrl(msg);
    }

    private class GifPagerAdapter extends ReflectiveFragmentPagerAdapter {

        private List<ChatGifType> tabs;

        /**
         * The page count is taken once here, so the list must not change size while this adapter
         * is in use.
         */
        GifPagerAdapter(FragmentManager fm, List<ChatGifType> tabs) {
            super(fm, tabs.size());
            this.tabs = tabs;
        }

        @Override
        public Fragment createFragment(int position) {
            ChatGifType emojiBean = tabs.get(position);
            return BaseGifPanelFragment.newInstance(position, user, emojiBean);
        }
    }
}
