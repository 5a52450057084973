package com.talvetra.framework.cement;

import android.view.View;
import androidx.annotation.NonNull;

/**
 * The cement adapter under the name many callers use; it holds the holder-creator and
 * long-click interfaces they name as a_2.a_3 and a_2.c_2.
 */
public class a_2 extends CementAdapter {

  /** Builds a row's holder from its inflated view. */
  public interface a_3<VH extends CementViewHolder> {
    VH a(@NonNull View view);
  }

  /** Long click on a row; true when handled. */
  public interface c_2 {
    boolean a(@NonNull View itemView, @NonNull CementViewHolder viewHolder, int position,
        @NonNull CementModel<?> model);
  }
}
