/*
 * Lazily builds one Retrofit instance over one OkHttpClient, keeps both in static fields, and
 * hands out service proxies from it; createService, create and createApi all reach that same
 * instance. The subscribe helpers subscribe on the io scheduler and deliver on the Android main
 * thread. They convert between Flowable and Observable, so every pairing of stream and consumer
 * ends in one of two chains.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.converter.GsonConverterFactory;
import com.tellavo.zao.http.HttpClientFactory;
import com.tellavo.zao.http.crypto.EncryptInterceptor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

  private static Retrofit retrofit;
  private static OkHttpClient okHttpClient;

  private static Retrofit getRetrofit() {
    if (retrofit == null) {
      // The base URL is read only here, so later changes to the system property never reach the
      // cached instance. The Rx adapter from create() runs each call on the subscribing thread,
      // which the subscribe helpers move to io. The client is fetched with a null listener, so if
      // this runs first, the cached client has none.
      retrofit = new Retrofit.Builder()
          .baseUrl(getBaseUrl())
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(getOkHttpClient(null))
          .build();
    }
    return retrofit;
  }

  public static OkHttpClient getOkHttpClient(EventListener eventListener) {
    if (okHttpClient == null) {
      // The listener only counts on the call that builds the client; every later call returns the
      // cached client and ignores its argument.
      okHttpClient = buildOkHttpClientBuilder(eventListener).build();
    }
    return okHttpClient;
  }

  public static OkHttpClient.Builder buildOkHttpClientBuilder(EventListener eventListener) {
    OkHttpClient.Builder builder = HttpClientFactory.newSigningClientBuilder();
    // Application interceptors run in the order added, so this one sees each request after any the
    // factory's builder already holds.
    builder.addInterceptor(new EncryptInterceptor());
    if (eventListener != null) {
      builder.eventListener(eventListener);
    }

    return builder;
  }

  /**
   * The backend host, from the system property "zao.base_url"; every URL the app builds for its
   * server starts with it.
   */
  public static String getBaseUrl() {
    return System.getProperty("zao.base_url", "https://backend.service.example");
  }

  public static <T> T createService(Class<T> service) {
    return getRetrofit().create(service);
  }

  public static <T> T create(Class<T> service) {
    return createService(service);
  }

  public static <T> T createApi(Class<T> service) {
    return createService(service);
  }

  @Deprecated
  public static <T> DisposableObserver<T> subscribe(Observable<T> observable, DisposableObserver<T> onNext) {
    return observable
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(onNext);
  }

  @Deprecated
  public static <T> DisposableSubscriber<T> subscribe(Flowable<T> flowable, DisposableSubscriber<T> onNext) {
    return subscribeFlowable(flowable, onNext);
  }

  /** Callers also pair a Flowable with an observer (ApiResultCallback) and an Observable with a subscriber (BaseSubscriber). */
  public static <T> DisposableObserver<T> subscribe(Flowable<T> flowable, DisposableObserver<T> onNext) {
    return subscribe(flowable.toObservable(), onNext);
  }

  public static <T> DisposableSubscriber<T> subscribe(Observable<T> observable, DisposableSubscriber<T> onNext) {
    // BUFFER holds, without bound, every item the subscriber has not yet requested.
    return subscribeFlowable(observable.toFlowable(BackpressureStrategy.BUFFER), onNext);
  }

  public static <T> DisposableSubscriber<T> subscribeFlowable(Flowable<T> flowable,
      DisposableSubscriber<T> onNext) {
    return flowable
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(onNext);
  }
}
