/*
 * Keeps saved Android view hierarchy state for list view holders, keyed by each holder's model id,
 * and can itself be written to and rebuilt from a Parcel. saveState and restoreState skip holders
 * that are not saveable; otherwise each model id maps to a ViewState that saveHierarchyState fills
 * and restoreHierarchyState reads. Nothing is restored for a model id until a state has been saved
 * under it.
 */
package com.talvetra.framework.cement;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import androidx.collection.LongSparseArray;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import com.tellavo.zao.R;

/**
 * Saves and restores the view state of {@link com.talvetra.framework.cement.ViewHolder}s. It holds a
 * set of {@link com.talvetra.framework.cement.ViewHolderState.ViewState} objects which each hold the
 * state for one ViewHolder, keyed by its model id.
 */
class ViewHolderState extends LongSparseArray<ViewHolderState.ViewState> implements Parcelable {

  /**
   * Reads the layout that writeToParcel produces: a count, then that many pairs of a long model id
   * and a ViewState.
   */
  public static final Parcelable.Creator<ViewHolderState> CREATOR =
      new Parcelable.Creator<ViewHolderState>() {
        @Override
        public ViewHolderState createFromParcel(Parcel parcel) {
          return readState(parcel);
        }

        @Override
        public ViewHolderState[] newArray(int i) {
          return newStateArray(i);
        }

        public ViewHolderState readState(Parcel in) {
          int size = in.readInt();
          ViewHolderState state = new ViewHolderState(size);
          for (int i = 0; i < size; i++) {
            // Within each pair the id is read before the ViewState, matching the write order, and
            // the ViewState class loader is passed so the parcelable's class can be loaded.
            state.put(
                in.readLong(),
                (ViewState) in.readParcelable(ViewHolderState.ViewState.class.getClassLoader()));
          }
          return state;
        }

        public ViewHolderState[] newStateArray(int size) {
          return new ViewHolderState[size];
        }
      };

  public ViewHolderState() {
    super();
  }

  public ViewHolderState(int capacity) {
    super(capacity);
  }

  public void saveState(com.talvetra.framework.cement.ViewHolder holder) {
    if (!holder.isStateSaveable()) {
      return;
    }

    // An existing ViewState for this model id is reused, so saving again overwrites entries for
    // the same view ids and keeps the rest.
    ViewHolderState.ViewState viewState = get(holder.getModelId());
    if (viewState == null) {
      viewState = new ViewHolderState.ViewState();
    }

    viewState.saveViewState(holder.itemView);
    put(holder.getModelId(), viewState);
  }

  public void restoreState(com.talvetra.framework.cement.ViewHolder holder) {
    if (!holder.isStateSaveable()) {
      return;
    }

    ViewHolderState.ViewState state = get(holder.getModelId());
    // With no saved state for the model id, the view is left as it is.
    if (state != null) {
      state.restoreViewState(holder.itemView);
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    int size = size();
    parcel.writeInt(size);
    for (int i = 0; i < size; i++) {
      parcel.writeLong(keyAt(i));
      parcel.writeParcelable(valueAt(i), 0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Maps view ids to the Parcelable state each view saved; its parcel form is a count, an int
   * array of keys and a matching Parcelable array.
   */
  public static class ViewState extends SparseArray<Parcelable> implements Parcelable {
    public static final Parcelable.Creator<ViewState> CREATOR =
        ParcelableCompat.newCreator(
            new ParcelableCompatCreatorCallbacks<ViewState>() {
              @Override
              public ViewState createFromParcel(Parcel in, ClassLoader loader) {
                int size = in.readInt();
                int[] keys = new int[size];
                in.readIntArray(keys);
                Parcelable[] values = in.readParcelableArray(loader);
                return new ViewState(size, keys, values);
              }

              @Override
              public ViewState[] newArray(int size) {
                return newViewStateArray(size);
              }

              public ViewState[] newViewStateArray(int size) {
                return new ViewState[size];
              }
            });

    public ViewState() {
      super();
    }

    private ViewState(int size, int[] keys, Parcelable[] values) {
      super(size);
      for (int i = 0; i < size; i++) {
        put(keys[i], values[i]);
      }
    }

    public void saveViewState(View view) {
      // Views without an id are skipped by saveHierarchyState, so the root gets a fixed id for the
      // call and its original id, NO_ID included, is put back afterwards.
      int id = view.getId();
      ensureViewId(view);
      view.saveHierarchyState(this);
      view.setId(id);
    }

    public void restoreViewState(View view) {
      // Uses the same temporary id as saveViewState, so the root's entry is found under the key it
      // was stored with.
      int id = view.getId();
      ensureViewId(view);
      view.restoreHierarchyState(this);
      view.setId(id);
    }

    private void ensureViewId(View view) {
      if (view.getId() == View.NO_ID) {
        view.setId(R.id.view_model_state_saving_id);
      }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      final int count = size();
      int[] keys = new int[count];
      Parcelable[] values = new Parcelable[count];
      for (int i = 0; i < count; i++) {
        keys[i] = keyAt(i);
        values[i] = valueAt(i);
      }
      out.writeInt(count);
      out.writeIntArray(keys);
      out.writeParcelableArray(values, flags);
    }

    @Override
    public int describeContents() {
      return 0;
    }
  }
}
