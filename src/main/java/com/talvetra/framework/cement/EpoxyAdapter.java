package com.talvetra.framework.cement;

/** Holder-creator name used by the epoxy-style models. */
public class EpoxyAdapter extends SimpleCementAdapter {

  public interface ViewHolderCreator<VH extends CementViewHolder>
      extends CementAdapter.IViewHolderCreator<VH> {
  }
}
