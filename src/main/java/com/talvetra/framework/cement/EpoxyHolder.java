package com.talvetra.framework.cement;

import android.view.View;

/** Holder name used by the epoxy-style models. */
public class EpoxyHolder extends ViewHolder {

  public EpoxyHolder(View itemView) {
    super(itemView);
  }
}
