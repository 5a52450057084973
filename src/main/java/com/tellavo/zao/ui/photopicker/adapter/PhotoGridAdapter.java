/*
 * Grid adapter for the photo picker that shows cursor rows as selectable media tiles, optionally
 * preceded by a single privacy notice row. When privacyText is non-empty, getItemCount adds one
 * and toCursorPosition shifts every position down by one, so adapter position 0 binds the notice
 * and position n binds cursor row n-1. Tile taps arrive through MediaGrid callbacks, pass through
 * the registered filters and update selectedPhotos, whose order gives the numbers shown on tiles
 * in multi-select mode. Each selection change triggers a full rebind and then calls the selection
 * listener.
 */
package com.tellavo.zao.ui.photopicker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.photopicker.loader.MediaStoreHelper;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.filter.IncapableCause;
import com.tellavo.zao.ui.photopicker.filter.PhotoFilter;
import com.tellavo.zao.ui.photopicker.widget.MediaGrid;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder>
        implements MediaGrid.MediaGridListener {

    private static final int VIEW_TYPE_CAMERA = 1;
    private static final int VIEW_TYPE_MEDIA = 2;
    private static final int VIEW_TYPE_PRIVACY = 3;
    /**
     * Selection limit; values above 1 switch on numbered multi-select, while 1 or less keeps a
     * single selection that each new pick replaces.
     */
    private int maxCount;
    /**
     * Selected photos in pick order; membership relies on Photo equality through indexOf, contains
     * and remove, and getSelectedPhotos returns this same list.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();
    /**
     * In single-select mode, true hides the check box and makes a preview tap also toggle
     * selection.
     */
    private boolean checkable = false;
    private String displayPath;
    private List<PhotoFilter> filters = new ArrayList<>();
    private SelectionChangeListener selectionListener;
    private PhotoSelectListener previewListener;
    /**
     * Held weakly so the adapter does not keep the RecyclerView alive; release uses it to detach
     * the adapter.
     */
    private WeakReference<RecyclerView> recyclerRef;
    private String privacyText;

    public PhotoGridAdapter(RecyclerView recyclerView) {
        // Starts without a cursor; rows appear once swapCursor is given one.
        super(null);
        recyclerRef = new WeakReference<>(recyclerView);
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    /**
     * Null filters are ignored; filters run in the order added and the first rejection ends the
     * check.
     */
    public void addFilter(PhotoFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_CAMERA:
                View photoGridView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_media_grid, viewGroup, false);
                holder = new CameraViewHolder(photoGridView);
                // Camera tiles forward clicks to the hosting Context only if it implements
                // CameraClickListener; otherwise the tap has no effect here.
                photoGridView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (v.getContext() instanceof CameraClickListener) {
                            ((CameraClickListener) v.getContext()).onCameraClick();
                        }
                    }
                });
                break;
            case VIEW_TYPE_PRIVACY:
                View privacyView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_picker_item_privacy, viewGroup, false);
                holder = new PrivacyViewHolder(privacyView);
                break;
            case VIEW_TYPE_MEDIA:
            // Unknown view types fall through to a media tile.
            default:
                View gridView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_media_grid, viewGroup, false);
                holder = new MediaViewHolder(gridView);
                break;
        }

        return holder;
    }

    @Override
    public void bindCursorViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        if (holder instanceof CameraViewHolder) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;

        } else if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            // The cursor is null for positions not backed by a row; if no Photo comes back, a
            // placeholder Photo is bound instead so the tile still binds.
            Photo photo = MediaStoreHelper.photoFromCursor(cursor, false);
            if (photo == null) {
                photo = new Photo(null);
            }
            mediaViewHolder.gridView.bind(photo, displayPath);
            // The adapter itself receives preview and check callbacks, with the holder passed back
            // so its position and context can be read.
            mediaViewHolder.gridView.setListener(this, mediaViewHolder);

            updateCheckState(photo, mediaViewHolder.gridView);
        } else if (holder instanceof PrivacyViewHolder) {
            ((PrivacyViewHolder) holder).privacyView.setText(privacyText);
        }
    }

    private void updateCheckState(Photo photo, MediaGrid mediaGrid) {

        // Multi-select: a photo at list index 2 shows badge 3; unselected tiles hide their check
        // box once the limit is reached, for example with maxCount 9 and 9 selected.
        if (maxCount > 1) {
            int index = selectedPhotos.indexOf(photo);

            if (index >= 0) {
                mediaGrid.setCheckVisible(true);
                mediaGrid.setIndexVisible(true);
                mediaGrid.setCheckedNum(index + 1);
                mediaGrid.setChecked(true);
            } else {
                mediaGrid.setIndexVisible(false);
                mediaGrid.setCheckVisible(selectedPhotos.size() < maxCount);
                mediaGrid.setChecked(false);
            }

        } else {
            mediaGrid.setIndexVisible(false);
            // Single-select: the check box shows only when checkable is false, and is ticked when
            // this photo is the selected one.
            mediaGrid.setCheckVisible(!checkable);
            mediaGrid.setChecked(selectedPhotos.contains(photo));
        }

        // Runs last so it overrides the choices above: a tile with no photo or no display path
        // never shows a check box or index.
        if (photo == null || TextUtils.isEmpty(mediaGrid.getDisplayPath())) {
            mediaGrid.setCheckVisible(false);
            mediaGrid.setIndexVisible(false);
        }
    }

    @Override
    public void onPreview(Photo photo, RecyclerView.ViewHolder viewHolder) {
        // In checkable mode a preview tap also toggles selection before the preview listener
        // fires.
        if (checkable) {
            onCheck(photo, viewHolder);
        }
        if (previewListener != null) {
            // Reports the adapter position, which includes the privacy row offset when that row is
            // shown.
            previewListener.onPhotoSelected(photo, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onCheck(Photo photo, RecyclerView.ViewHolder viewHolder) {
        toggleSelection(photo, viewHolder);
    }

    public void removePhotos(List<Photo> photos) {
        // Removes every matching photo and rebinds all tiles so badge numbers close up; the
        // selection listener is not called here.
        selectedPhotos.removeAll(photos);
        notifyDataSetChanged();
    }


    public void addPhotos(List<Photo> photos) {
        if (photos != null) {
            for (Photo p : photos) {
                // Skips photos already selected, keeping the list free of duplicates; a null list
                // still triggers a rebind.
                if (selectedPhotos.indexOf(p) < 0) {
                    selectedPhotos.add(p);
                }
            }
        }
        notifyDataSetChanged();
    }


    private void toggleSelection(Photo photo, RecyclerView.ViewHolder viewHolder) {
        if (maxCount > 1) {
            // Adding needs every filter to pass, but removing does not, so a selected photo can
            // always be deselected.
            if (selectedPhotos.indexOf(photo) < 0) {
                if (passesFilters(viewHolder.itemView.getContext(), photo)) {
                    selectedPhotos.add(photo);
                    notifySelectionChanged();
                }
            } else {
                selectedPhotos.remove(photo);
                notifySelectionChanged();
            }
        } else {
            // Single-select: picking a new photo replaces the previous one, so selecting B while A
            // is chosen leaves only B.
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
                notifySelectionChanged();
            } else if (passesFilters(viewHolder.itemView.getContext(), photo)) {
                selectedPhotos.clear();
                selectedPhotos.add(photo);
                notifySelectionChanged();
            }
        }
    }

    private void notifySelectionChanged() {
        // A full rebind is needed because removing one photo can renumber the badges of every
        // later one.
        notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPhotos);
        }
    }

    @Override
    public int getCursorItemViewType(int position, Cursor cursor) {
        // Only position 0 can be the privacy row; every other position is a media tile.
        return hasPrivacyText() && position == 0 ? VIEW_TYPE_PRIVACY : VIEW_TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Example: 30 cursor rows with privacy text give 31 items.
        return hasPrivacyText() ? count + 1 : count;
    }

    @Override
    protected int toCursorPosition(int position) {
        // Position 0 becomes -1, which the base class treats as not backed by the cursor.
        return hasPrivacyText() ? position - 1 : position;
    }

    public boolean hasPrivacyText() {
        return !TextUtils.isEmpty(privacyText);
    }

    private boolean passesFilters(Context context, Photo photo) {

        for (PhotoFilter filter : filters) {
            IncapableCause cause = filter.check(photo);
            if (cause != null) {
                // Shows the first failing filter's cause to the user and rejects the photo.
                IncapableCause.showCause(context, cause);
                return false;
            }
        }
        return true;
    }

    public void setSelectionListener(SelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPreviewListener(PhotoSelectListener previewListener) {
        this.previewListener = previewListener;
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {

        private MediaGrid gridView;

        MediaViewHolder(View view) {
            super(view);
            gridView = (MediaGrid) view;
        }
    }

    private static class CameraViewHolder extends RecyclerView.ViewHolder {

        CameraViewHolder(View view) {
            super(view);
        }
    }

    private static class PrivacyViewHolder extends RecyclerView.ViewHolder {
        private TextView privacyView;

        public PrivacyViewHolder(View itemView) {
            super(itemView);
            privacyView = (TextView) itemView;
        }
    }

    public interface SelectionChangeListener {
        void onSelectionChanged(List<Photo> photoList);
    }

    public interface CameraClickListener {
        void onCameraClick();
    }

    public interface PhotoSelectListener {
        void onPhotoSelected(Photo photo, int position);
    }

    /**
     * Drops both listeners and, if the RecyclerView still exists, detaches this adapter from it
     * and clears the reference.
     */
    public void release() {
        selectionListener = null;
        previewListener = null;
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerRef.clear();
        }
    }
}
