package com.tellavo.zao.mvp;

/**
 * A disposable that also acts as a container of disposables.
 */
public interface Presenter extends d.a.b.b_2, d.a.e.a.a_2 {
}
