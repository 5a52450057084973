package com.talvetra.framework.cement;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one cement list row; the adapter remembers the model bound to it.
 */
public class CementViewHolder extends RecyclerView.ViewHolder {

  @Nullable CementModel model;

  public CementViewHolder(View itemView) {
    super(itemView);
  }

  @Nullable
  public CementModel getModel() {
    return model;
  }
}
