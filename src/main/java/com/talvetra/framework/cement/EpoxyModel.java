package com.talvetra.framework.cement;

import java.util.List;

public abstract class EpoxyModel<T extends ViewHolder> extends CementModel<T> {

  private static long nextAutoId = -2;

  public abstract CementAdapter.IViewHolderCreator<T> getChangeCallback();

  private long id;

  protected EpoxyModel(long id) {
    this.id = id;
  }

  public EpoxyModel() {
    id = nextAutoId--;
  }

  public final long getId() {
    return id;
  }

  public abstract int getLayout();

  int hashLayoutKey() {
    return scramble(getLayout());
  }

  /**
   * Binds the holder with payloads. By default the payloads are ignored and {@link #bind} is
   * called.
   */
  public void bindWithPayloads(T holder, List<Object> payloads) {
    bind(holder);
  }

  public void bind(T holder) {
  }

  /**
   * Unbinds the view. The generic holder type allows subclasses to avoid casting when unbinding.
   */
  public void unbind(T holder) {
  }

  public void onViewAttached(final T holder) {
  }

  public void onViewDetached(final T holder) {
  }

  /**
   * The number of spans this model should take up.
   *
   * <p>Default is a span size of 1. You can change a span size by overriding this method.
   *
   * @param totalSpanCount The total number of spans in the grid
   * @param position The position of the item in the list
   * @param itemCount The total number of items in the list
   */
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return 1;
  }

  /**
   * Whether this item is sticky; false by default.
   */
  public boolean isSticky() {
    return false;
  }

  /**
   * Two models are considered the same model if they have the same id.
   */
  public boolean isSameModel(EpoxyModel<?> other) {
    return getId() == other.getId();
  }

  /**
   * Whether the content of two models is the same; true by default.
   */
  public boolean isContentSame(EpoxyModel<?> other) {
    return true;
  }

  /**
   * Generates a uniformly distributed pseudorandom number from a potentially poorly distributed one
   * (such as sequential integers).
   */
  private static int scramble(int i) {
    i ^= i << 13;
    i ^= i >>> 17;
    i ^= i << 5;
    return i;
  }
}
