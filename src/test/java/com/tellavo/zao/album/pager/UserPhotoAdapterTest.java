/*
 * Tests that UserPhotoAdapter marks an item as selected by its video id rather than its item id.
 * Select mode and the picked set live on the companion object and are shared by every adapter, so
 * tearDown resets both after each test.
 */
package com.tellavo.zao.album.pager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.tellavo.zao.R;
import com.tellavo.zao.video.bean.ClipInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Made album pictures: in select mode an item shows as checked when its video id was picked,
 * since the delete request sends those video ids.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoAdapterTest {

    @After
    public void tearDown() {
        // Without this reset, select mode and picked ids would carry over into later tests.
        UserPhotoAdapter.Companion.setSelectMode(false);
        UserPhotoAdapter.Companion.selectedPaths().clear();
    }

    @Test
    public void checksItemsByTheirVideoId() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.listitem_user_photo, new FrameLayout(RuntimeEnvironment.getApplication()), false);
        ClipInfo picked = new ClipInfo();
        picked.setId("pic1");
        picked.setVideoid("video1");
        ClipInfo other = new ClipInfo();
        other.setId("video1");
        // other's item id equals the picked value but its videoid does not, so it must come out
        // unchecked; this proves the match is on videoid.
        other.setVideoid("video2");

        UserPhotoAdapter.Companion.setSelectMode(true);
        UserPhotoAdapter.Companion.selectedPaths().add("video1");

        // One holder is reused for both binds, so the second bind must clear the selection left by
        // the first.
        UserPhotoAdapter.ViewHolder holder = new UserPhotoAdapter.ViewHolder(view);
        new UserPhotoAdapter(picked).bindView(holder);
        assertTrue(holder.getSelectBox().isSelected());
        new UserPhotoAdapter(other).bindView(holder);
        assertFalse(holder.getSelectBox().isSelected());
    }
}
