/*
 * Pages through a list of PicClip items, creating one MakeAlbumFragment per page with the clip and
 * its index in the arguments. FragmentStatePagerAdapter may destroy pages and recreate them from
 * saved state, so each page's data travels in its bundle. setPrimaryItem keeps a reference to the
 * page currently shown.
 */
package com.tellavo.zao.album.pager;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellavo.zao.album.view.MakeAlbumFragment;
import com.tellavo.zao.models.album.PicClip;

import java.util.List;

public class ClipPagerAdapter extends FragmentStatePagerAdapter {

    private List<PicClip> clips;

    public ClipPagerAdapter(FragmentManager fragmentManager, List<PicClip> clips) {
        super(fragmentManager);
        this.clips = clips;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return clips.size();
    }

    /**
     * Updated each time the pager sets a primary item; stays null until then.
     */
    private MakeAlbumFragment currentFragment;

    //记录传入的 MakeAlbumFragment
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof MakeAlbumFragment) {
            currentFragment = (MakeAlbumFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    private Fragment createFragment(int pos) {
        MakeAlbumFragment fragment = new MakeAlbumFragment();
        Bundle bundle = new Bundle();
        // PicClip travels as a Parcelable, and these two keys are how MakeAlbumFragment's
        // arguments are filled.
        bundle.putParcelable("key_pic_clip", clips.get(pos));
        bundle.putInt("key_pic_pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null only when the list is null; an index outside the list throws.
     */
    public PicClip getClip(int index) {
        if (clips != null) {
            return clips.get(index);
        }
        return null;
    }
}
