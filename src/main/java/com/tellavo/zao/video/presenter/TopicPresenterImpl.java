/*
 * Loads a topic's search results page by page and turns each returned entry into a list item for
 * the view. loadData always restarts from offset zero, and loadMore continues from the running
 * count of entries already received. Both use the keyword and topic id stored by setTopic. Each
 * result either fills the view with new items or reports an error, as long as the view is still
 * reachable.
 */
package com.tellavo.zao.video.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.subscribe.bean.SubscriptionList;
import com.tellavo.zao.ui.common.BaseListContract;
import com.tellavo.zao.video.adapter.AnimClipItem;
import com.tellavo.zao.video.adapter.ClipItem;
import com.tellavo.zao.video.adapter.ThemeAdapter;
import com.tellavo.zao.video.adapter.VideoClipActivityItem;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.TopicFragment;

import java.util.ArrayList;
import java.util.List;

public class TopicPresenterImpl extends BaseVideoClipPresenter<BaseListContract.ListView>
        implements BaseListContract.ListPresenter {

    /**
     * Offset of the next request. It counts every entry received, including any that were not
     * turned into an item.
     */
    private int loadedCount = 0;
    private String keyword;
    private int topicId;

    public TopicPresenterImpl(TopicFragment fragment, Lifecycle lifecycle) {
        super(lifecycle, fragment);
    }

    public void setTopic(String keyword, int topicId) {
        this.keyword = keyword;
        this.topicId = topicId;
    }

    @Override
    public void loadData(int pageIndex) {
        // The page index is not used, so a refresh always starts over.
        loadTopics(true);
    }

    @Override
    public void loadMore() {
        loadTopics(false);
    }

    private void loadTopics(final boolean refresh) {
        if (refresh) {
            loadedCount = 0;
        }

        VideoApiService service = ApiClient.createService(VideoApiService.class);
        // Requests 20 entries at the current offset. After a first page of 20, loadMore asks from
        // 20, then from 40 if that page is also full.
        subscribeTo(service.searchClipThemes(topicId, keyword, 20, loadedCount),
                new BaseSubscriber<ApiResult<SubscriptionList<ClipTheme>>>(getViewReference().get(), false) {
            @Override
            protected void onSuccess(ApiResult<SubscriptionList<ClipTheme>> result) {
                SubscriptionList<ClipTheme> subscriptionList = result.getData();
                handleResult(refresh, subscriptionList);

                List itemList = new ArrayList<>();
                if (subscriptionList.getLists() != null) {
                    for (ClipTheme theme : subscriptionList.getLists()) {
                        // The checks run in this order, so an entry that is a theme is never
                        // treated as a clip. Entries that match none of the checks are left out.
                        if (theme.isTheme()) {
                            itemList.add(new ThemeAdapter(theme.getTheme()));
                        } else if (theme.isClip() || theme.isPhoto()) {
                            // Clips and photos with action style 3 get the animated item, and all
                            // others get a plain clip item.
                            if (theme.getClip().actionStyle == 3) {
                                itemList.add(new AnimClipItem(theme.getClip()));
                            } else {
                                itemList.add(new ClipItem(theme.getClip()));
                            }
                        } else if (theme.isActivity()) {
                            itemList.add(new VideoClipActivityItem(theme.getActivityInfo()));
                        }
                    }

                    loadedCount += subscriptionList.getLists().size();

                    if (getViewReference().get() != null) {
                        getViewReference().get().showData(itemList, refresh, subscriptionList.hasMore(), true);
                    }
                } else {
                    if (getViewReference().get() != null) {
                        getViewReference().get().showError(refresh, null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Here the reference itself is also checked for null before the view is read.
                if (getViewReference() != null && getViewReference().get() != null) {
                    getViewReference().get().showError(refresh, e);
                }
            }
        });
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
