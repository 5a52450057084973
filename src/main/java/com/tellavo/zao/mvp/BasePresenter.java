package com.tellavo.zao.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.tellavo.zao.api2.ApiClient;

import d.a.i_2;

/**
 * Ties subscriptions to a lifecycle. Everything added to disposables is released together once
 * ON_DESTROY arrives.
 */
public class BasePresenter implements LifecycleMvpView {
    protected final d.a.b.a_2 disposables = new d.a.b.a_2();

    public BasePresenter() {
    }

    /**
     * Registers this presenter as an observer of the given lifecycle.
     */
    public BasePresenter(Lifecycle lifecycle) {
        // A null lifecycle leaves the presenter unregistered, so no lifecycle callback and no
        // automatic release happen.
        if (lifecycle != null) {
            lifecycle.a(this);
        }
    }

    /**
     * Dispatches lifecycle events to the matching callbacks.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // ON_CREATE, ON_START and ON_ANY are ignored.
        switch (event) {
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_STOP:
                onStop();
                break;
            case ON_DESTROY:
                // Destroy routes to render(), which releases every held subscription.
                // Subscriptions started after this point are not released by this path.
                render();
                break;
            default:
                break;
        }
    }

    @Override
    public void render() {
        // dispose everything held by this presenter
        disposables.D();
    }

    @Deprecated
    protected <T> void subscribeLegacy(i_2<T> o, d.a.f.a_2<T> s) {
        // With a null source nothing is tracked or subscribed. The subscriber is added before
        // subscribing so it is held from the first event.
        if (o != null) {
            disposables.a(s);
            ApiClient.subscribe(o, s);
        }
    }

    /**
     * subscribe an observable
     *
     * @param o observable
     * @param s subscriber
     * @param <T> Type
     */
    protected  <T> d.a.j.a_2 subscribeTo(d.a.d_2<T> o, d.a.j.a_2<T> s) {
        // The result of the chain is both tracked and returned, so a caller can release it early
        // through removeDisposable.
        d.a.j.a_2<T> subscriber =
                o.b(d.a.h.a_2.b())
                        .c(d.a.h.a_2.b())
                        .a(d.a.a.b.a_2.a())
                        .c(s);
        disposables.a(subscriber);
        return subscriber;
    }

    /**
     * Adds a disposable that is disposed together with this presenter.
     *
     * @param disposable the disposable to add
     */
    @Override
    public boolean addDisposable(d.a.b.b_2 disposable) {
        return disposables.a(disposable);
    }

    /**
     * Removes a previously added disposable.
     *
     * @param disposable the disposable to remove
     */
    @Override
    public boolean removeDisposable(d.a.b.b_2 disposable) {
        return disposables.b(disposable);
    }

    /**
     * Checks whether the disposable is held by this presenter.
     *
     * @param disposable the disposable to check existence of
     */
    @Override
    public boolean containsDisposable(d.a.b.b_2 disposable) {
        return disposables.c(disposable);
    }

    /**
     * Override this to receive the {@code ON_RESUME} lifecycle event.
     */
    protected void onResume() {
    }

    /**
     * Override this to receive the {@code ON_PAUSE} lifecycle event.
     */
    protected void onPause() {
    }

    /**
     * Override this to receive the {@code ON_STOP} lifecycle event.
     */
    protected void onStop() {
    }
}
