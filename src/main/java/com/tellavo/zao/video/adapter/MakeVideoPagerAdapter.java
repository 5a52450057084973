/*
 * Pages through a list of video clips with one fragment per clip, and asks the player to preload
 * the clip after the one being built. getItem gives the page at guideIndex a guide fragment and
 * every other page a regular clip fragment. setPrimaryItem records the fragment on screen for
 * getCurrentFragment. appendClips adds entries whose ids have not been seen before to the same
 * list object passed to the constructor, which getCount also reads, and then refreshes the pager.
 */
package com.tellavo.zao.video.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.optional.Optional;
import com.tellavo.zao.video.view.GuideMakeVideoFragment;
import com.tellavo.zao.video.view.MakeVideoFragmentV2;
import com.mm.player.PlayerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MakeVideoPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "MakeVideoFrag";

    private List<Optional<VideoClip>> clips;
    private String source;
    private boolean autoPlay;
    private String logMap;
    private String info;
    private String categoryId;

    /**
     * Position of the page that gets the guide fragment instead of a normal clip fragment. A value
     * outside 0..count-1 means no page is a guide.
     */
    private int guideIndex;

    /**
     * Ids of clips accepted by appendClips, used to drop repeats across calls. Clips passed to the
     * constructor are not recorded here.
     */
    private final HashSet<String> recommendedClipIds = new HashSet<>();
    private boolean dataStale = false;
    private MakeVideoFragmentV2 currentFragment;

    public MakeVideoPagerAdapter(FragmentManager fm,
                                 List<Optional<VideoClip>> clips,
                                 String source,
                                 String logMap,
                                 String info,
                                 String categoryId,
                                 int guideIndex,
                                 boolean autoPlay) {
        super(fm);
        this.clips = clips;
        this.source = source;
        this.logMap = logMap;
        this.info = info;
        this.categoryId = categoryId;
        this.guideIndex = guideIndex;
        this.autoPlay = autoPlay;
    }

    /**
     * 获取当前Fragment(正在展示给用户的Fragment)
     */
    public MakeVideoFragmentV2 getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 根据索引获取Fragment
     */
    public MakeVideoFragmentV2 getFragmentAt(int position) {
        try {
            // Reads the superclass's private field "mFragments" by reflection. If the field is missing or
            // inaccessible, the error is reported and null is returned, so callers must handle
            // null.
            Field field = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
            field.setAccessible(true);
            ArrayList<Fragment> fragments = (ArrayList<Fragment>) field.get(this);
            return fragments.size() > 0 && position < fragments.size() ? (MakeVideoFragmentV2) fragments.get(position) : null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            CommonUtil.reportError(e);
            return null;
        }
    }


    @Override
    public Fragment getItem(int position) {
        // The bound clips.size() - 1 keeps position + 1 in range, so the last page preloads
        // nothing.
        if (position >= 0 && position < clips.size() - 1) {
            VideoClip preloadClip = clips.get(position + 1).orElse(null);
            if (preloadClip != null) {
                PlayerManager.getProxy().preload(preloadClip.getPlayUrl());
                MDLog.i(TAG, "preload %s", preloadClip.getPlayUrl());
            }
        }

        // An empty Optional yields a null clip, which is still passed to the fragment factory.
        VideoClip clip = clips.get(position).orElse(null);
        MDLog.i(TAG, "getItem %d %s", position, clip != null ? clip.getPlayUrl() : null);

        MakeVideoFragmentV2 fragment;
        // Only the guide page receives source. Regular pages get a null source and are told their
        // index through setClipIndex.
        if (position == guideIndex) {
            fragment = GuideMakeVideoFragment.factory.newInstance(clip, source, logMap, info, categoryId, autoPlay);
        } else {
            fragment = MakeVideoFragmentV2.factory.newInstance(clip, null, logMap, info, categoryId, autoPlay);
            fragment.setClipIndex(position);
        }
        applySavedState(fragment, position);

        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof MakeVideoFragmentV2) {
            this.currentFragment = (MakeVideoFragmentV2) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    private Fragment.SavedState getSavedState(int position) {
        return null;
    }

    private void applySavedState(MakeVideoFragmentV2 fragment, int position) {
        Fragment.SavedState state = getSavedState(position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
    }

    @Override
    public Parcelable saveState() {
        return new Bundle();
    }


    /**
     * Returns how many of the given clips were appended. Example: with a already seen and input
     * [a, b, a, empty], a is skipped, b is added, a is skipped again and the empty entry is added,
     * so 2 is returned. Empty Optionals are never treated as duplicates.
     */
    public int appendClips(List<Optional<VideoClip>> clips) {
        if (clips == null || clips.isEmpty()) {
            return 0;
        }
        // Cleared before the refresh, so getItemPosition defers to the base class for the existing
        // pages.
        dataStale = false;
        List<Optional<VideoClip>> clipsAdd = new ArrayList<>();
        int preCount = 0;
        for (Optional<VideoClip> clip : clips) {
            // An id added earlier in this same loop also counts, so repeats within one batch are
            // dropped too.
            if (clip.isPresent() && recommendedClipIds.contains(clip.get().id)) {
                MDLog.e(TAG, "recommend duplicate clip id : %s", clip.get().id);
                continue;
            }
            if (clip.isPresent()) {
                recommendedClipIds.add(clip.get().id);
            }
            clipsAdd.add(clip);
            preCount++;
        }
        this.clips.addAll(clipsAdd);
        notifyDataSetChanged();
        return preCount;
    }

    /**
     * While dataStale is true, every page reports POSITION_NONE, so notifyDataSetChanged rebuilds
     * all fragments. Otherwise the base class decides whether existing pages stay.
     */
    @Override
    public int getItemPosition(Object object) {
        // -2: POSITION_NONE
        return dataStale ? -2 : super.getItemPosition(object);
    }
}
