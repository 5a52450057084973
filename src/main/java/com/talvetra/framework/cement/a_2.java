package com.talvetra.framework.cement;

import android.view.View;
import androidx.annotation.NonNull;

/**
 * The cement adapter under the name many callers use; it holds the long-click
 * interface they name as a_2.c_2.
 */
public class a_2 extends CementAdapter {

  /** Long click on a row; true when handled. */
  public interface c_2 {
    boolean a(@NonNull View itemView, @NonNull CementViewHolder viewHolder, int position,
        @NonNull CementModel<?> model);
  }
}
