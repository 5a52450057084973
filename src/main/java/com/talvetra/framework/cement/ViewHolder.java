package com.talvetra.framework.cement;

import android.view.View;

/**
 * Holder of the epoxy-style models; its view state can be kept by {@link ViewHolderState}.
 */
public class ViewHolder extends CementViewHolder {

  public ViewHolder(View itemView) {
    super(itemView);
  }

  public boolean isStateSaveable() {
    return false;
  }

  public long getModelId() {
    return model == null ? RecyclerView_NO_ID : model.getId();
  }

  private static final long RecyclerView_NO_ID = -1;
}
