package com.talvetra.framework.cement;

import android.view.View;

/** Holder name used by the search list. */
public class CementHolder extends CementViewHolder {

  public CementHolder(View itemView) {
    super(itemView);
  }
}
