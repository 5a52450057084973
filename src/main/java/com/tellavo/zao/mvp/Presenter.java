package com.tellavo.zao.mvp;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

/**
 * A disposable that also acts as a container of disposables.
 */
public interface Presenter extends Disposable, DisposableContainer {
    boolean addDisposable(Disposable disposable);
}
