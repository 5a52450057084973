/*
 * Implements onEvent by setting a click listener on each hooked view. At click time the listener
 * looks up the holder's current position and the adapter's model there, and calls onClick only
 * when a model exists. The default onClick does nothing.
 */
package com.talvetra.framework.cement.eventhook;

import android.view.View;
import androidx.annotation.NonNull;
import com.talvetra.framework.cement.CementAdapter;
import com.talvetra.framework.cement.CementModel;
import com.talvetra.framework.cement.CementViewHolder;

/** Click on the hooked views of a row; the handler is onClick. */
public abstract class OnClickEventHook<VH extends CementViewHolder> extends EventHook<VH> {

  public OnClickEventHook(@NonNull Class<VH> clazz) {
    super(clazz);
  }

  public void onClick(@NonNull View view, @NonNull VH viewHolder, int position,
      @NonNull CementModel<?> rawModel) {
  }

  @Override
  public void onEvent(@NonNull View view, @NonNull final VH viewHolder,
      @NonNull final CementAdapter adapter) {
    view.setOnClickListener(v -> {
      // The position is read per click, so a row that moved still reports its current position; a
      // removed row gives -1, and getModel returns null.
      int position = viewHolder.getAdapterPosition();
      CementModel<?> model = adapter.getModel(position);
      if (model != null) {
        onClick(v, viewHolder, position, model);
      }
    });
  }
}
