package com.tellavo.zao.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.tellavo.zao.api2.ApiClient;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Ties subscriptions to a lifecycle. Everything added to disposables is released together once
 * ON_DESTROY arrives.
 */
public class BasePresenter implements LifecycleMvpView {
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter() {
    }

    /**
     * Registers this presenter as an observer of the given lifecycle.
     */
    public BasePresenter(Lifecycle lifecycle) {
        // A null lifecycle leaves the presenter unregistered, so no lifecycle callback and no
        // automatic release happen.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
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
        disposables.dispose();
    }

    @Deprecated
    protected <T> void subscribeLegacy(Observable<T> o, DisposableObserver<T> s) {
        // With a null source nothing is tracked or subscribed. The subscriber is added before
        // subscribing so it is held from the first event.
        if (o != null) {
            disposables.add(s);
            ApiClient.subscribe(o, s);
        }
    }

    @Deprecated
    protected <T> void subscribeLegacy(Flowable<T> o, DisposableSubscriber<T> s) {
        if (o != null) {
            disposables.add(s);
            ApiClient.subscribe(o, s);
        }
    }

    @Deprecated
    protected <T> void subscribeLegacy(Flowable<T> o, DisposableObserver<T> s) {
        if (o != null) {
            disposables.add(s);
            ApiClient.subscribe(o, s);
        }
    }

    @Deprecated
    protected <T> void subscribeLegacy(Observable<T> o, DisposableSubscriber<T> s) {
        if (o != null) {
            disposables.add(s);
            ApiClient.subscribe(o, s);
        }
    }

    /**
     * Observable / observer form of {@link #subscribeTo(Flowable, DisposableSubscriber)}.
     */
    protected <T> DisposableObserver<T> subscribeTo(Observable<T> o, DisposableObserver<T> s) {
        disposables.add(ApiClient.subscribe(o, s));
        return s;
    }

    protected <T> DisposableObserver<T> subscribeTo(Flowable<T> o, DisposableObserver<T> s) {
        disposables.add(ApiClient.subscribe(o, s));
        return s;
    }

    protected <T> DisposableSubscriber<T> subscribeTo(Observable<T> o, DisposableSubscriber<T> s) {
        disposables.add(ApiClient.subscribe(o, s));
        return s;
    }

    /**
     * subscribe an observable
     *
     * @param o observable
     * @param s subscriber
     * @param <T> Type
     */
    protected  <T> DisposableSubscriber subscribeTo(Flowable<T> o, DisposableSubscriber<T> s) {
        // The result of the chain is both tracked and returned, so a caller can release it early
        // through removeDisposable.
        DisposableSubscriber<T> subscriber =
                o.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(s);
        disposables.add(subscriber);
        return subscriber;
    }

    /**
     * Adds a disposable that is disposed together with this presenter.
     *
     * @param disposable the disposable to add
     */
    @Override
    public boolean addDisposable(Disposable disposable) {
        return disposables.add(disposable);
    }

    /**
     * Removes a previously added disposable.
     *
     * @param disposable the disposable to remove
     */
    @Override
    public boolean removeDisposable(Disposable disposable) {
        return disposables.remove(disposable);
    }

    /**
     * Checks whether the disposable is held by this presenter.
     *
     * @param disposable the disposable to check existence of
     */
    @Override
    public boolean containsDisposable(Disposable disposable) {
        if (disposables.delete(disposable)) {
            disposables.add(disposable);
            return true;
        }
        return false;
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
