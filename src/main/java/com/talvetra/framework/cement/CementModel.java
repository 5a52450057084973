package com.talvetra.framework.cement;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.List;

/**
 * One row of a cement list: its layout, the creator of its holder, and how it binds.
 * Models written against the library's several names override one method of each chain:
 * layout getLayout / getLayoutRes, creator getChangeCallback / getViewHolderCreator,
 * bind bindData / bind / bindView / bindViewHolder, payload bind bindData / bindWithPayloads /
 * bindPayloads, unbind unbind / unbindView.
 */
public abstract class CementModel<VH extends CementViewHolder> {

  private static long nextAutoId = -1;

  private long id;

  public CementModel() {
    id = nextAutoId--;
  }

  protected CementModel(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public void id(long id) {
    this.id = id;
  }

  @LayoutRes
  public int getLayout() {
    return getLayoutRes();
  }

  @LayoutRes
  public int getLayoutRes() {
    return 0;
  }

  public CementAdapter.IViewHolderCreator<VH> getChangeCallback() {
    return getViewHolderCreator();
  }

  public CementAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
    return null;
  }

  public void bindData(@NonNull VH holder) {
    bind(holder);
  }

  public void bind(@NonNull VH holder) {
    bindView(holder);
  }

  public void bindView(@NonNull VH holder) {
    bindViewHolder(holder);
  }

  public void bindViewHolder(@NonNull VH holder) {
  }

  public void bindData(@NonNull VH holder, @Nullable List<Object> payloads) {
    bindWithPayloads(holder, payloads);
  }

  public void bindWithPayloads(@NonNull VH holder, @Nullable List<Object> payloads) {
    bindPayloads(holder, payloads);
  }

  public void bindPayloads(@NonNull VH holder, @Nullable List<Object> payloads) {
    bindData(holder);
  }

  public void unbind(@NonNull VH holder) {
    unbindView(holder);
  }

  public void unbindView(@NonNull VH holder) {
  }

  public void onViewAttached(@NonNull VH holder) {
  }

  public void onViewDetached(@NonNull VH holder) {
  }

  /** Key naming the row's content; null unless the model gives one. */
  @Nullable
  public String getKey() {
    return null;
  }

  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return 1;
  }

  public boolean isSameModel(@NonNull CementModel<?> other) {
    return getId() == other.getId();
  }

  public boolean isContentSame(@NonNull CementModel<?> other) {
    return true;
  }
}
