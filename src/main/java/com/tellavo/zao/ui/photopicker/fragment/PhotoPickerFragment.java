/*
 * Shows folder previews in a three-column grid and, when the adapter reports a photo, hands that
 * file to the hosting PhotoPickerActivity. The adapter is built in onCreate around a folder list
 * that starts empty and is attached to the grid in onCreateView, so onCreate has to run first.
 */
package com.tellavo.zao.ui.photopicker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.photopicker.FeatureMediaCallback;
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity;
import com.tellavo.zao.ui.photopicker.adapter.PreviewAdapter;
import com.tellavo.zao.ui.photopicker.callback.PhotoCallback;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder;
import com.tellavo.zao.util.toast.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends Fragment {

    private View rootView;
    private FeatureMediaCallback host;

    private List<PhotoFolder> folders;

    private PreviewAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement FeatureMediaCallback, the cast fails, the stack trace
            // is printed and host stays null.
            host = (FeatureMediaCallback) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folders = new ArrayList<>();
        // The adapter is created only while the fragment is attached to an activity; otherwise an
        // error toast is shown instead.
        if (getActivity() != null) {
            // The adapter receives the same list object that is held in folders.
            adapter = new PreviewAdapter(folders);
            adapter.setClickListener(new PhotoCallback() {
                @Override
                public void onPhotoReady(Photo photo) {
                    returnPhoto(new File(photo.path));
                }
            });

        } else {
            Toaster.show("读取相册数据错误，请稍后再试");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photo_picker_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.rv_photos);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Privacy rows span all three columns, and every other item takes one cell.
                return adapter.isPrivacyPosition(position) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    private void returnPhoto(File file) {
        // Returns silently for a null, missing or zero-length file, or when the fragment is
        // detached, so the activity cast below runs only while it is attached.
        if (file == null || !file.exists() || file.length() <= 0 || getContext() == null || getActivity() == null) {
            return;
        }
        ((PhotoPickerActivity) getActivity()).showAlbumFeatureDialog(file);
    }
}
