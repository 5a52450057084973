/*
 * Lists device media in a three-column grid backed by a cursor and reports selection changes and
 * taps to the hosting activity. newInstance stores the picker options in the arguments, and
 * initViews reads them to configure the adapter, including a video duration filter. It starts a
 * cursor loader only when storage read permission is held. Each loaded cursor is swapped into the
 * adapter, and adapter callbacks are forwarded to the host listeners captured in onAttach, when
 * the host implements them.
 */
package com.tellavo.zao.ui.photopicker.fragment;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.photopicker.MediaCursorLoaderCallbacks;
import com.tellavo.zao.ui.photopicker.adapter.PhotoGridAdapter;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.loader.ImageCursorLoader;
import com.tellavo.zao.ui.photopicker.loader.MediaFileCursorLoader;
import com.tellavo.zao.ui.photopicker.loader.VideoCursorLoader;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.upload.VideoDurationFilter;

import java.util.List;

public class PhotoPickerFragmentV2 extends BaseFragment implements MediaCursorLoaderCallbacks.CursorCallback, PhotoGridAdapter.SelectionChangeListener, PhotoGridAdapter.PhotoSelectListener {

    /**
     * Stays null unless initLoader runs, which happens only with permission, and onDestroyView
     * checks for this.
     */
    private MediaCursorLoaderCallbacks loader;

    private PhotoGridAdapter adapter;
    /**
     * Host listeners; each stays null when the activity does not implement its interface, and the
     * matching events are then dropped.
     */
    private PhotoGridAdapter.SelectionChangeListener selectionListener;
    private PhotoGridAdapter.PhotoSelectListener photoClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_picker;
    }

    /**
     * digCount is stored under "item checkable" and read back as the adapter's checkable flag,
     * while min and max become the video duration bounds given to the filter. These keys must
     * match the ones read in initViews and createLoader.
     */
    public static PhotoPickerFragmentV2 newInstance(int pickerType, int maxCount, boolean digCount,
                                                    int min, int max, String durationTip,
                                                    String txt, String desc) {
        PhotoPickerFragmentV2 fragment = new PhotoPickerFragmentV2();

        Bundle args = new Bundle();
        args.putInt("picker type", pickerType);
        args.putInt("max count", maxCount);
        args.putBoolean("item checkable", digCount);
        args.putInt("min duration", min);
        args.putInt("max duration", max);
        args.putString("duration not allow tip", durationTip);
        args.putString("top declaration", txt);
        args.putString("photo low size desc", desc);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhotoGridAdapter.SelectionChangeListener) {
            selectionListener = (PhotoGridAdapter.SelectionChangeListener) context;
        }
        if (context instanceof PhotoGridAdapter.PhotoSelectListener) {
            photoClickListener = (PhotoGridAdapter.PhotoSelectListener) context;
        }
    }

    @Override
    protected void initViews(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // Defaults used when no arguments are set: one item, a duration range of 5 to 60, and no
        // texts.
        int maxCount = 1;
        int minDuration = 5;
        int maxDuration = 60;
        boolean digCount = false;
        String privacy = null;
        String photoLowSizeDesc = null;
        String durationLess = null;
        Bundle mArguments = getArguments();
        if (mArguments != null) {
            maxCount = mArguments.getInt("max count", 1);
            digCount = mArguments.getBoolean("item checkable", false);
            maxDuration = mArguments.getInt("max duration", 60);
            minDuration = mArguments.getInt("min duration", 5);

            // The min and max durations are read first so that the default tip is formatted with
            // them; for example, arguments of 3 and 30 give a tip with 3 and 30, not 5 and 60.
            // Without arguments, durationLess stays null.
            durationLess = mArguments.getString("duration not allow tip", AppDirs.getApplication().getResources().getString(R.string.duration_not_allow, minDuration, maxDuration));
            privacy = mArguments.getString("top declaration", null);
            photoLowSizeDesc = mArguments.getString("photo low size desc", null);
        }

        adapter = new PhotoGridAdapter(recyclerView);
        adapter.setPrivacyText(privacy);
        adapter.setDisplayPath(photoLowSizeDesc);
        adapter.setMaxCount(maxCount);
        adapter.setCheckable(digCount);
        adapter.addFilter(new VideoDurationFilter(minDuration, maxDuration, durationLess));
        // The fragment listens to its own adapter and passes these events on to the host.
        adapter.setSelectionListener(this);
        adapter.setPreviewListener(this);

        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //这里可根据需求以及自己的adapter来动态的判定是否填充（看你需不需要头充满一行规则不变）
                if (position == 0 && adapter.hasPrivacyText()) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without the permission no loader is started, so the grid never receives a cursor.
        if (PermissionUtil.checkPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initLoader();
        }
    }

    private void initLoader() {
        loader = new MediaCursorLoaderCallbacks() {

            @Override
            public CursorLoader createLoader(boolean isImage) {
                // 1: images, 2: videos, anything else: all media files
                int pickerType = 3;
                Bundle mArguments = PhotoPickerFragmentV2.this.getArguments();
                if (mArguments != null) {
                    pickerType = mArguments.getInt("picker type", 3);
                }
                CursorLoader _loader;
                switch (pickerType) {
                    case 1:
                        _loader = new ImageCursorLoader(PhotoPickerFragmentV2.this.getContext());
                        break;
                    case 2:
                        _loader = new VideoCursorLoader(PhotoPickerFragmentV2.this.getContext());
                        break;
                    default:
                        _loader = new MediaFileCursorLoader(PhotoPickerFragmentV2.this.getContext());
                        break;
                }
                return _loader;
            }
        };
        // Registers this fragment as the cursor callback before loading starts.
        loader.attach(getActivity(), this);
        loader.startLoading();
    }

    public List<Photo> getSelectedPhotos() {
        return adapter.getSelectedPhotos();
    }

    /**
     * Passes the photos to the adapter, then reports the adapter's current selection to the host;
     * removePhotos below follows the same pattern.
     */
    public void addPhotos(List<Photo> photos) {
        adapter.addPhotos(photos);
        onSelectionChanged(adapter.getSelectedPhotos());
    }

    public void removePhotos(List<Photo> photos) {
        adapter.removePhotos(photos);
        onSelectionChanged(adapter.getSelectedPhotos());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is detached only if one was created, while the adapter, which is always built
        // in initViews, is released every time.
        if (loader != null) {
            loader.detach();
        }
        adapter.release();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Each new cursor replaces the adapter's current one, and a reset swaps in null so the
        // adapter lets go of the old cursor.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onCursorReset() {
        adapter.swapCursor(null);
    }

    @Override
    public void onSelectionChanged(List<Photo> selectedPhotos) {
        // The selection is only forwarded to the host, and nothing is kept here.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPhotos);
        }
    }

    @Override
    public void onPhotoSelected(Photo photo, int position) {
        if (photoClickListener != null) {
            photoClickListener.onPhotoSelected(photo, position);
        }
    }

}
