/*
 * Routes binding of a view holder to one of three abstract bind methods, chosen by a mode set
 * through setBindMode; the mode starts at 1, so bindDefault runs unless it is changed.
 */
package com.talvetra.framework.cement;

/**
 * 绑定视图更新模型
 */
public abstract class BindModeModel<VH extends ViewHolder> extends EpoxyModel<VH> {

    // 更新模式，默认为 1
    private int bindMode = 1;

    public final  void setBindMode(int bindMode) {
        this.bindMode = bindMode;
    }

    @Override
    public void bind(VH holder) {
        // A mode other than 0, 1 or 2 matches no case, so bind then does nothing to the holder.
        switch (bindMode) {
            case 0:
                bindInitial(holder);
                break;
            case 1:
                bindDefault(holder);
                break;
            case 2:
                bindFull(holder);
                break;
        }
    }

    /**
     * 更新模式为 2 时调用。
     */
    public abstract void bindFull(VH holder);

    /**
     * 更新模式为 1 时调用。
     */
    public abstract void bindDefault(VH holder);

    /**
     * 更新模式为 0 时调用。
     */
    public abstract void bindInitial(VH holder);
}
