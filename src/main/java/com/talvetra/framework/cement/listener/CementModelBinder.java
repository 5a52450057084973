/*
 * Sends each hooked click first to the EpoxyModel overload when the row's model is an EpoxyModel,
 * and then to the inherited onClick in every case. The EpoxyModel overload does nothing by
 * default.
 */
package com.talvetra.framework.cement.listener;

import android.view.View;
import androidx.annotation.NonNull;
import com.talvetra.framework.cement.CementModel;
import com.talvetra.framework.cement.CementViewHolder;
import com.talvetra.framework.cement.EpoxyModel;
import com.talvetra.framework.cement.eventhook.OnClickEventHook;

/** Click hook whose views come from getClickableViews; epoxy-style rows also reach the EpoxyModel handler. */
public abstract class CementModelBinder<VH extends CementViewHolder> extends OnClickEventHook<VH> {

  public CementModelBinder(@NonNull Class<VH> clazz) {
    super(clazz);
  }

  @Override
  public void onClick(@NonNull View view, @NonNull VH viewHolder, int position,
      @NonNull CementModel<?> rawModel) {
    if (rawModel instanceof EpoxyModel) {
      // The cast makes the compiler pick the EpoxyModel overload instead of calling this method
      // again.
      onClick(view, viewHolder, position, (EpoxyModel<?>) rawModel);
    }
    // Runs for every model, including EpoxyModel ones, after the overload.
    super.onClick(view, viewHolder, position, rawModel);
  }

  public void onClick(@NonNull View view, @NonNull VH viewHolder, int position,
      @NonNull EpoxyModel<?> rawModel) {
  }
}
