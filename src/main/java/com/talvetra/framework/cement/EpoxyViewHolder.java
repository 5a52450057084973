package com.talvetra.framework.cement;

import android.view.View;

/** Holder name used by the epoxy-style models. */
public class EpoxyViewHolder extends ViewHolder {

  public EpoxyViewHolder(View itemView) {
    super(itemView);
  }
}
