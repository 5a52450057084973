package com.talvetra.framework.cement.eventhook;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.talvetra.framework.cement.CementAdapter;
import com.talvetra.framework.cement.CementViewHolder;
import java.util.List;

/**
 * Attaches a listener to views of every created holder of the given class. The views come from
 * onBind (one view) and onBindMany (several; also named getClickableViews).
 */
public abstract class EventHook<VH extends CementViewHolder> {

  @NonNull public final Class<VH> clazz;

  public EventHook(@NonNull Class<VH> clazz) {
    this.clazz = clazz;
  }

  @Nullable
  public View onBind(@NonNull VH viewHolder) {
    return null;
  }

  @Nullable
  public List<? extends View> onBindMany(@NonNull VH viewHolder) {
    return getClickableViews(viewHolder);
  }

  @Nullable
  public List<? extends View> getClickableViews(@NonNull VH viewHolder) {
    return null;
  }

  public abstract void onEvent(@NonNull View view, @NonNull VH viewHolder,
      @NonNull CementAdapter adapter);

  /** Called by the adapter for each created holder. */
  public void attach(@NonNull CementViewHolder holder, @NonNull CementAdapter adapter) {
    if (!clazz.isInstance(holder)) {
      return;
    }
    VH viewHolder = clazz.cast(holder);
    View view = onBind(viewHolder);
    if (view != null) {
      onEvent(view, viewHolder, adapter);
    }
    List<? extends View> views = onBindMany(viewHolder);
    if (views != null) {
      for (View v : views) {
        if (v != null) {
          onEvent(v, viewHolder, adapter);
        }
      }
    }
  }
}
