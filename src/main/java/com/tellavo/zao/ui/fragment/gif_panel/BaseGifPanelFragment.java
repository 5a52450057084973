/*
 * Shows one category of GIF expressions in a four-column grid and sends a tapped one as a chat
 * message. The category comes from the newInstance arguments, and its type picks the loading mode:
 * type 10000 fetches pages and appends them, while any other type reloads its whole list. Loading
 * starts only once the views exist and the page is visible. The presenter reports back through the
 * view callbacks, which all edit the one expressions list the adapter was built with. Collect
 * results update an item's status by clip id, and later status updates replace items by task id.
 */
package com.tellavo.zao.ui.fragment.gif_panel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.im.client.ImMessageBuilder;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.session.contract.GifTypeContract;
import com.tellavo.zao.session.presenter.GifTypePresenterImpl;
import com.tellavo.zao.ui.activity.ChatActivity;
import com.tellavo.zao.ui.adapter2.ExpressionGifAdapter;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView;
import com.tellavo.zao.ui.base.recyclerview.OnActionListener;
import com.tellavo.zao.ui.base.recyclerview.OnItemClickListener2;
import com.tellavo.zao.ui.base.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class BaseGifPanelFragment extends BaseFragment implements GifTypeContract.GifTypeView {

    private int position;
    private User user;
    private ExpressionGifAdapter adapter;
    private LoadMoreRecyclerView recyclerView;
    private TextView emptyView;
    private LoadingView loadingView;
    /**
     * visible and ready must both be true before loadData fetches anything. setUserVisibleHint may
     * come before or after initViews, so whichever of the two comes second starts the load.
     */
    private boolean visible;
    private boolean ready;
    /**
     * Handed to the adapter in initViews and only ever changed in place, never reassigned.
     * getSelectedExpressions also returns this same list.
     */
    private volatile List<Expression> expressions = new ArrayList<>();
    private int type;

    private ChatGifType emojiBean;
    private GifTypePresenterImpl presenter;

    /**
     * These keys must match the ones read back in initViews. emojiBean must be non-null, since
     * initViews reads its type right away.
     */
    public static BaseGifPanelFragment newInstance(int position, User user, ChatGifType emojiBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("user", user);
        bundle.putSerializable("emojibean", emojiBean);
        BaseGifPanelFragment fragment = new BaseGifPanelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_gif;
    }

    @Override
    protected void initViews(View root) {
        Bundle bundle = getArguments();
        position = bundle.getInt("position", 0);
        user = (User) bundle.getSerializable("user");
        emojiBean = (ChatGifType) bundle.getSerializable("emojibean");
        type = emojiBean.getType();

        presenter = new GifTypePresenterImpl(this, type);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.recyclerview_gif);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        loadingView = (LoadingView) root.findViewById(R.id.loading_view);

        adapter = new ExpressionGifAdapter(expressions);
        // Fired when the list wants more items: the paged type asks for the next 20, and any other
        // type reloads its first page again.
        adapter.setOnActionListener(new OnActionListener() {
            @Override
            public void onAction() {
                //10000 类型按页数加载
                if (type == 10000) {
                    presenter.loadNextPage(20);
                } else {
                    presenter.loadFirstPage();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // The status decides what a tap does. -1 means an earlier collect failed, so the
                // tap retries it with the clip id. 0 is the state showClipResult sets, and the tap
                // is ignored. Any other status sends the expression.
                Expression expression = expressions.get(position);
                if (expression.getStatus() == -1) { //< 收藏失败，重新收藏
                    presenter.collectExpression(expression.getClipid());
                    return ;
                } else if (expression.getStatus() == 0) {
                    return ;
                }
                // The host activity must be a ChatActivity or this cast fails. After sending, the
                // expression's video id is reported through the presenter.
                MomMessage message = ImMessageBuilder.createExpressionMessage(user.getUserId(), expression);
                ((ChatActivity) getActivity()).getChatFragment().sendMessage(message);
                reportExpression(expression.getVideoid());
            }
        });

        // Items the adapter marks as full-span take all four columns and fill a row alone; every
        // other item takes one cell, four to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position)?4:1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ready = true;
        loadData();
    }

    private void reportExpression(String videoid) {
        presenter.reportExpressionUsage(videoid);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        // Runs on every visibility change, so the page loads again each time it becomes visible.
        // For type 10000 that requests one more page and appends it; for other types the list is
        // replaced.
        loadData();
    }

    private void loadData() {
        if (!visible || !ready) {
            return;
        }

        if (type == 10000) {
            loadingView.toggleLoading(true);
            presenter.loadNextPage(20);
        } else {
            loadingView.toggleLoading(true);
            presenter.loadFirstPage();
        }
    }

    /**
     * Type 10000 always gets its own empty text. For other types the text depends on whether the
     * current account user has an avatar, not on the chat user held in the field.
     */
    private String getEmptyTip(int type) {
        User user = (User) AccountManager.getInstance().getCurrentUser();
        if (type == 10000) {
            return getString(R.string.text_nothing_gif_my_zao);
        }

        if (TextUtils.isEmpty(user.getAvatar())) {
            return getString(R.string.text_set_share_feature);
        } else {
            return getString(R.string.center_prepare_expression_tip);
        }
    }

    @Override
    public void showPage(List<Expression> expressionList, boolean isFirstPage, boolean hasNeedLoadMore) {
        loadingView.toggleLoading(false);
        int count = expressionList.size();
        if (type == 10000) {
            if (count == 0 && isFirstPage) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getEmptyTip(type));
            } else {
                emptyView.setVisibility(View.GONE);
            }
            expressions.addAll(expressionList);
            adapter.notifyDataSetChanged();
        } else {
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getEmptyTip(type));
            } else {
                emptyView.setVisibility(View.GONE);
            }
            expressions.clear();
            expressions.addAll(expressionList);
            adapter.notifyDataSetChanged();
        }

        // Tells the load-more list whether to keep asking for pages, after the data change above.
        adapter.finishLoadMore(hasNeedLoadMore);
    }

    @Override
    public void showExpressions(List<Expression> expressions) {
        for (int i=0; i<this.expressions.size(); i++) {
            for (Expression expression : expressions) {
                if (TextUtils.equals(this.expressions.get(i).getTaskid(), expression.getTaskid())) {
                    this.expressions.set(i, expression);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void showError(String msg) {
        // Falls back to the same empty tip as an empty result, without clearing the items already
        // held; msg is passed to openUrl.
        loadingView.toggleLoading(false);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getEmptyTip(type));
        openUrl(msg);
    }

    @Override
    public List<Expression> getSelectedExpressions() {
        // Returns the live list rather than a copy, so callers see exactly what the grid shows,
        // and any change they make to it changes the grid too.
        return expressions;
    }

    @Override
    public void showClipResult(String clipId, String taskId) {
        for (int i = 0; i < expressions.size(); i++) {
            Expression expression = expressions.get(i);
            if (TextUtils.equals(expression.getClipid(), clipId)) {
                expression.setTaskid(taskId);
                expression.setStatus(0);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void showCollectFailed(String clipId) {
        for (int i = 0; i < expressions.size(); i++) {
            Expression expression = expressions.get(i);
            if (TextUtils.equals(expression.getClipid(), clipId)) {
                expression.setStatus(-1);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.render();
    }
}
