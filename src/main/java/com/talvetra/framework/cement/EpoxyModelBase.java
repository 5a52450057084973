package com.talvetra.framework.cement;

/** Holder-creator name used by the theme tiles. */
public final class EpoxyModelBase {

  private EpoxyModelBase() {
  }

  public abstract static class ViewHolderCreator<VH extends CementViewHolder>
      implements CementAdapter.IViewHolderCreator<VH> {
  }
}
