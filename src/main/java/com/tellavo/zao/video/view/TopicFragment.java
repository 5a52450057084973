/*
 * Shows a two-column list of items for one topic, given by a name and label type, and sends taps
 * on each item to the matching screen. newInstance packs both values into the arguments. initViews
 * reads them back before running the base setup, and the presenter is built with them. A single
 * click hook dispatches on the tapped model's type: clips open the video or album maker, while
 * themes and activity items go through SchemeRouter.
 */
package com.tellavo.zao.video.view;

import com.talvetra.framework.cement.CementViewHolder;

import android.os.Bundle;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.ui.common.BaseListFragment;
import com.tellavo.zao.util.SchemeRouter;
import com.tellavo.zao.video.adapter.ThemeAdapter;
import com.tellavo.zao.video.adapter.VideoClipActivityItem;
import com.tellavo.zao.video.adapter.VideoClipAdapter;
import com.tellavo.zao.video.presenter.TopicPresenterImpl;
import com.talvetra.framework.cement.SimpleCementAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TopicFragment extends BaseListFragment<TopicPresenterImpl> {

    private String topicName;
    private int labelType;

    /**
     * The keys "name" and "label_type" must match the ones read in initViews.
     */
    public static TopicFragment newInstance(String name, int labelType) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("label_type", labelType);
        TopicFragment topicFragment = new TopicFragment();
        topicFragment.setArguments(bundle);
        return topicFragment;
    }

    @Override
    protected void initViews(View view) {
        Bundle arguments = getArguments();
        // Without arguments, topicName stays null and labelType stays 0.
        if (arguments != null) {
            topicName = arguments.getString("name");
            labelType = arguments.getInt("label_type");
        }
        // Runs after the fields are assigned, so the base setup it performs sees the topic.
        super.initViews(view);
    }

    @Override
    protected void setupAdapter(SimpleCementAdapter cementAdapter) {
        // Registered for every CementViewHolder; onClick then checks the model's type, and models
        // of any other type are ignored.
        cementAdapter.addEventHook(new com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder.class) {
            @Override
            public void onClick(View view,
                    CementViewHolder viewHolder, int i,
                    com.talvetra.framework.cement.CementModel cVar) {
                if (cVar instanceof VideoClipAdapter) {
                    VideoClip clip = ((VideoClipAdapter) cVar).getClip();
                    // Theme type 100 opens the video maker and 103 opens the album maker; clips of
                    // any other theme type do nothing on tap.
                    if (clip.themeType == 100) {
                        if (clip.isUseListData()) {
                            // For clips that use list data, the presenter records the selected id
                            // and is stored in MakeVideoActivityV2's static field before launch,
                            // so the launched screen can reach this fragment's presenter.
                            TopicFragment.this.presenter.selectClip(clip.id);
                            MakeVideoActivityV2.sharedPresenter = TopicFragment.this.presenter;
                        }
                        // "clip_tag" and the topic name are passed along with the clip id as
                        // source details.
                        MakeVideoActivityV2.launch(TopicFragment.this.getActivity(), clip.id, "clip_tag", TopicFragment.this.topicName);
                    } else if (clip.themeType == 103) {
                        MakeAlbumActivity.start(TopicFragment.this.getActivity(), clip.id, clip.gotoIndex, "clip_tag", TopicFragment.this.topicName);
                    }
                } else if (cVar instanceof ThemeAdapter) {
                    // Only the theme title is passed as an extra parameter alongside the theme's
                    // goto target.
                    HashMap<String, String> hashMap = new HashMap<>();
                    ThemeAdapter themeAdapter = (ThemeAdapter) cVar;
                    hashMap.put("title", themeAdapter.getTheme().title);
                    SchemeRouter.goToWithParams(TopicFragment.this.getActivity(), themeAdapter.getTheme().gotoX, hashMap);
                } else if (cVar instanceof VideoClipActivityItem) {
                    // Activity items are routed by their goto action alone, with no extra
                    // parameters.
                    SchemeRouter.goTo(TopicFragment.this.getActivity(), ((VideoClipActivityItem) cVar).getActivityInfo().getGotoAction());
                }
            }

            @Override
            public List<? extends View> onBindMany(CementViewHolder viewHolder) {
                // The whole row view is the click target.
                return Arrays.asList(new View[]{viewHolder.itemView});
            }
        });
    }

    @Override
    public int getSpanCount() {
        // Two items per row in the list grid.
        return 2;
    }

    @Override
    public TopicPresenterImpl createPresenter() {
        return hideEmptyView();
    }

    /**
     * Builds the presenter with this fragment and its lifecycle, then hands it the topic name and
     * label type read from the arguments.
     */
    public TopicPresenterImpl hideEmptyView() {
        TopicPresenterImpl presenterImpl = new TopicPresenterImpl(this, getLifecycle());
        presenterImpl.setTopic(this.topicName, this.labelType);
        return presenterImpl;
    }

    @Override
    public String getEmptyText() {
        // No primary empty text; getEmptyText2 supplies the topic empty tip instead.
        return null;
    }

    @Override
    protected String getEmptyText2() {
        return getString(R.string.topic_empty_tip);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_clip_sub_pager;
    }
}
