/*
 * Lists videos from the device's media store in a two-column grid and opens the editor for the one
 * tapped. Loading starts only when the base class reports that storage permission was granted; the
 * loader then hands its cursor to the adapter. A tap reads two columns from the cursor the adapter
 * passes back and starts the edit screen for a result with request code 1. An OK result for that
 * code closes the picker.
 */
package com.tellavo.zao.video.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity;
import com.tellavo.zao.ui.photopicker.loader.MediaStoreHelper;
import com.tellavo.zao.video.adapter.VideoPickerAdapter;

public class VideoPickerActivity extends PhotoPickerActivity {

    private RecyclerView recyclerView;
    private VideoPickerAdapter adapter;
    /**
     * Holds this activity; used to build the adapter and the layout manager.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        initToolbar();
        initVideoViews();
    }

    private void initVideoViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview_vidio_picker);
        adapter = new VideoPickerAdapter(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setClipSelectListener(new VideoPickerAdapter.OnClipSelectListener() {
            @Override
            public void onClipSelected(Cursor cursor) {
                // Columns are read by index, so they depend on the projection the cursor from
                // MediaStoreHelper was built with; the two values go to the editor in this order.
                String str = cursor.getString(6);
                String str2 = cursor.getString(8);
                // Request code 1 must match the check in onActivityResult.
                EsayVideoEditActivity.startForResult(VideoPickerActivity.this, str, str2,1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave the picker open so another video can be
        // chosen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStoragePermissionGranted() {
        MediaStoreHelper.loadMediaFiles(this, new MediaStoreHelper.CursorListener() {
            @Override
            public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
                // A null cursor is ignored, so the current list stays on screen.
                if (cursor != null) {
                    adapter.swapCursor(cursor);
                }
            }

            @Override
            public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
                // Detaches the cursor from the adapter when the loader resets, so the adapter
                // stops reading it after the loader releases it.
                adapter.swapCursor(null);
            }
        });
    }
}
