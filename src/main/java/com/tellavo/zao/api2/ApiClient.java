package com.tellavo.zao.api2;

import com.tellavo.zao.api.converter.ApiConverterFactory;
import com.tellavo.zao.http.HttpClientFactory;
import com.tellavo.zao.http.crypto.EncryptInterceptor;

import d.a.d_2;
import d.a.i_2;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

  private static Retrofit retrofit;
  private static OkHttpClient okHttpClient;

  /**
   * Built once and cached. Its client comes from getOkHttpClient(null), so if this runs first the
   * shared client carries no event listener.
   */
  private static Retrofit getRetrofit() {
    if (retrofit == null) {
      retrofit = new Retrofit.Builder()
          .baseUrl("https://backend.service.example")
          .addConverterFactory(ApiConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(getOkHttpClient(null))
          .build();
    }
    return retrofit;
  }

  /**
   * The listener only applies on the first call. Later calls return the cached client unchanged.
   */
  public static OkHttpClient getOkHttpClient(EventListener eventListener) {
    if (okHttpClient == null) {
      okHttpClient = buildOkHttpClientBuilder(eventListener).build();
    }
    return okHttpClient;
  }

  public static OkHttpClient.Builder buildOkHttpClientBuilder(EventListener eventListener) {
    OkHttpClient.Builder builder = HttpClientFactory.newSigningClientBuilder();
    // Application interceptors run in the order added, so this one runs after any the signing
    // builder already holds.
    builder.addInterceptor(new EncryptInterceptor());
    if (eventListener != null) {
      builder.eventListener(eventListener);
    }

    return builder;
  }

  public static <T> T createService(Class<T> service) {
    return getRetrofit().create(service);
  }

  @Deprecated
  public static <T> void subscribe(i_2<T> observable, d.a.f.a_2<T> onNext) {
    observable
        .b(d.a.h.a_2.b())
        .c(d.a.h.a_2.b())
        .a(d.a.a.b.a_2.a())
        .a(onNext);
  }

  public static <T> d.a.j.a_2 subscribeFlowable(d_2<T> flowable,
      d.a.j.a_2<T> onNext) {
    return flowable
        .b(d.a.h.a_2.b())
        .c(d.a.h.a_2.b())
        .a(d.a.a.b.a_2.a())
        .c(onNext);
  }
}
