/*
 * Implements onEvent by setting a long-click listener on each hooked view. It resolves the
 * holder's current position and model when the long click happens, and it reports the event as
 * handled only when a model exists and onLongClick returns true.
 */
package com.talvetra.framework.cement.eventhook;

import android.view.View;
import androidx.annotation.NonNull;
import com.talvetra.framework.cement.CementAdapter;
import com.talvetra.framework.cement.CementModel;
import com.talvetra.framework.cement.CementViewHolder;

/** Long click on the hooked views of a row; the handler is onLongClick. */
public abstract class OnLongClickEventHook<VH extends CementViewHolder> extends EventHook<VH> {

  public OnLongClickEventHook(@NonNull Class<VH> clazz) {
    super(clazz);
  }

  public boolean onLongClick(@NonNull View view, @NonNull VH viewHolder, int position,
      @NonNull CementModel<?> rawModel) {
    // By default the long click is left unhandled, so the view's normal long-click handling goes
    // on.
    return false;
  }

  @Override
  public void onEvent(@NonNull View view, @NonNull final VH viewHolder,
      @NonNull final CementAdapter adapter) {
    view.setOnLongClickListener(v -> {
      int position = viewHolder.getAdapterPosition();
      CementModel<?> model = adapter.getModel(position);
      // A missing model, for example at position -1 after removal, yields false without calling
      // onLongClick.
      return model != null && onLongClick(v, viewHolder, position, model);
    });
  }
}
