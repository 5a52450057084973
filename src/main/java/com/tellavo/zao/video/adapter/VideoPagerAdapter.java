package com.tellavo.zao.video.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.util.optional.Optional;

import java.util.List;

/**
 * Pages over clips whose page fragments the listener builds; keeps the fragments that are alive by
 * position and the one shown.
 */
public class VideoPagerAdapter extends FragmentStatePagerAdapter {

    public interface Listener {
        Fragment createFragment(int position, VideoClip clip);
    }

    private final List<Optional<VideoClip>> clips;
    private final Listener listener;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment currentFragment;

    public VideoPagerAdapter(FragmentManager fm, List<Optional<VideoClip>> clips, Listener listener) {
        super(fm);
        this.clips = clips;
        this.listener = listener;
    }

    /** The fragment shown to the user, or null before the first page is set. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** The fragment at position while it is alive; null otherwise. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return listener.createFragment(position, clips.get(position).orElse(null));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return clips.size();
    }
}
