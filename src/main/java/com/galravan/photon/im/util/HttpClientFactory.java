/*
 * Builds and hands out one shared OkHttpClient with fixed timeouts, a retrying interceptor, strict
 * hostname checking and TLS that trusts the platform's roots plus a certificate bundled as an app
 * asset. getClient assembles it on first call through loadDefaultSslSocketFactory and
 * createCompositeTrustManager, which both read the asset through AppContext, so AppContext.init
 * must have run first. RetryInterceptor makes up to three attempts per call and, for
 * history-message requests, records timing and status into the report stores held by
 * ImReportConfig.
 */
package com.galravan.photon.im.util;

import android.text.TextUtils;

import com.galravan.photon.im.ImReportConfig;
import com.galravan.photon.im.statistic.IMPeriodicReport;
import com.galravan.photon.im.statistic.IMRealTimeReport;
import com.google.gson.Gson;
import com.mm.mmfile.FileLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ssl.AbstractVerifier;

public class HttpClientFactory
{
  /**
   * Volatile so the double-checked locking in getClient publishes a fully built client to other
   * threads.
   */
  private static volatile OkHttpClient client;

  private static SSLSocketFactory createSslSocketFactory(InputStream[] trustedCertsCollection)
  {
    try
    {
      // Null when the streams are missing, empty or unreadable, which selects the platform-only
      // branch below.
      TrustManager[] trustManagers = createTrustManagers(trustedCertsCollection);

      SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

      X509TrustManager trustManager = null;
      if (trustManagers != null)
        trustManager = new CompositeTrustManager(findX509TrustManager(trustManagers));
      else {
        // without the bundled root certificate, only the platform's trusted roots are accepted
        TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        defaultFactory.init((KeyStore)null);
        trustManager = findX509TrustManager(defaultFactory.getTrustManagers());
      }

      sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());

      return sslContext.getSocketFactory();
    } catch (NoSuchAlgorithmException e) {
      // Checked setup failures become AssertionError, so this method never returns null.
      throw new AssertionError(e);
    } catch (KeyManagementException e) {
      throw new AssertionError(e);
    } catch (KeyStoreException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Returns the first X509TrustManager in array order, or null when there is none; a null array
   * throws NullPointerException.
   */
  public static X509TrustManager findX509TrustManager(TrustManager[] trustManagers)
  {
    for (TrustManager tm : trustManagers) {
      if ((tm instanceof X509TrustManager)) {
        return (X509TrustManager)tm;
      }
    }
    return null;
  }

  public static OkHttpClient getClient()
  {
    // The outer check skips the lock once built; the inner check stops two threads that both saw
    // null from each building a client.
    if (client == null) {
      synchronized (HttpClientFactory.class) {
        if (client == null) {
          OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
          // Added as an application interceptor, so a retry reruns the whole call and each attempt
          // gets the timeouts below.
          clientBuilder.addInterceptor(new RetryInterceptor());
          // Write timeout 15 s, read 5 s, connect 10 s. The socket factory and the trust manager
          // passed with it come from separate reads of the same asset.
          client = clientBuilder.writeTimeout(15L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).connectTimeout(10L, TimeUnit.SECONDS).sslSocketFactory(loadDefaultSslSocketFactory(), createCompositeTrustManager()).hostnameVerifier(new AbstractVerifier()
          {
            @Override
            public final void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
              try {
                // The trailing true selects strict matching in the Apache verifier; a mismatch
                // propagates as SSLException and fails the handshake.
                super.verify(host, cns, subjectAlts, true);
              } catch (SSLException e) {
                throw e;
              }
            }
          }).build();
        }
      }
    }

    return client;
  }

  private static SSLSocketFactory loadDefaultSslSocketFactory()
  {
    try {
      // If the asset cannot be opened the error is logged and null is returned instead of a
      // factory.
      return createSslSocketFactory(new InputStream[] { new BufferedInputStream(AppContext.getContext().getAssets().open("MomoRootCA.der")) });
    } catch (IOException e) {
      PimLog.error("PIM_", e);
    }
    return null;
  }

  private static TrustManager[] createTrustManagers(InputStream[] trustedCertsCollection)
  {
    if ((trustedCertsCollection != null) && (trustedCertsCollection.length > 0)) {
      try
      {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore, so the resulting managers trust only the
        // given certificates.
        keyStore.load(null);
        int index = 0;
        for (InputStream certStream : trustedCertsCollection) {
          // Aliases are the stream positions as strings, "0", "1" and so on, so identical
          // certificates are still stored under distinct aliases.
          keyStore.setCertificateEntry(Integer.toString(index), certificateFactory.generateCertificate(certStream));
          index++;
          // Each stream is closed here once parsed, so callers must not reuse it.
          if (certStream != null)
            try {
              certStream.close();
            }
            catch (IOException e) {
              PimLog.error("PIM_", e);
            }
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        trustManagerFactory.init(keyStore);
        return trustManagerFactory.getTrustManagers();
      }
      catch ( Exception e) {
        // Any failure while loading or initialising is logged and gives a null return, the same as
        // empty input.
        PimLog.error("PIM_", e);
      }
    }
    return null;
  }

  private static X509TrustManager createCompositeTrustManager()
  {
    try {
      // Opens its own stream on the asset because createTrustManagers closes the streams it
      // consumes.
      BufferedInputStream ca2is = new BufferedInputStream(AppContext.getContext().getAssets().open("MomoRootCA.der"));
      TrustManager[] trustManagers2 = createTrustManagers(new InputStream[] { ca2is });
      return new CompositeTrustManager(findX509TrustManager(trustManagers2));
    } catch (IOException e) {
      PimLog.error("PIM_", e);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyStoreException e) {
      e.printStackTrace();
    }

    return null;
  }

  static final class RetryInterceptor
    implements Interceptor
  {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
      Request request = chain.request();

      IOException ioException = null;

      // Counts finished attempts; the loop body runs at most three times.
      int retryCount = 0;
      Response response = null;
      do {
        long beginTime = System.currentTimeMillis();
        int statusCode = -1;
        // only the failure of the latest attempt counts
        ioException = null;
        try {
          // The previous attempt's response is closed before the next try so its connection and
          // body are released; only the last response is returned.
          if (response != null) {
            response.close();
          }
          response = chain.proceed(request);
          statusCode = response.code();
        } catch (IOException e) {
          ioException = e;
          // Timeouts are recorded as -1 and other I/O failures as 0 so the reporting below can
          // tell them apart.
          statusCode = (e instanceof SocketTimeoutException) ? -1 : 0;
        }

        ImReportConfig reportConfig = ImReportConfig.getInstance();
        String domain = request.url().host();
        List pathSegments = request.url().pathSegments();
        // Reporting needs both flags on, a target list that is null, empty or holds the listed
        // name, and a path segment exactly equal to getHisMsgList; other requests go straight to
        // the retry decision.
        if ((reportConfig.reportEnabled) && (reportConfig.reportAllowed) && ((reportConfig.reportTargets == null) || (reportConfig.reportTargets.isEmpty()) || (reportConfig.reportTargets.contains("im-connect-ap"))) && (pathSegments.contains("getHisMsgList")))
        {
          String urlPath = "";
          // Joins non-empty segments behind slashes; e.g. segments api, getHisMsgList and an empty
          // trailing segment give /api/getHisMsgList.
          Iterator iterator = pathSegments.iterator(); 
            while (iterator.hasNext()) {
                String segment = (String)iterator.next();
                if (!TextUtils.isEmpty(segment)) {
                    urlPath = urlPath + "/";
                    urlPath = urlPath + segment;
                }
          }

          // Measured per attempt from just before proceed, so each retry is reported as its own
          // entry.
          long cost = System.currentTimeMillis() - beginTime;

          // A non-timeout failure is reported with the maximum cost of 10000 ms and status -1.
          if (statusCode == 0) {
            cost = 10000L;
            statusCode = -1;
          }

          // Caps the reported cost; e.g. an attempt taking 12500 ms is reported as 10000.
          if (cost > 10000L) {
            cost = 10000L;
          }

          PimLog.debug("PIM", "reportHttpReq domain:" + domain + " urlPath:" + urlPath + " statusCode:" + statusCode + " cost:" + cost);

          if (reportConfig.realTimeReportEnabled) {
            Map attributes = reportConfig.createReportAttributes(cost);
            attributes.put("domain", domain);
            attributes.put("path", urlPath);
            attributes.put("status_code", Integer.valueOf(statusCode));

            IMRealTimeReport.LogsBean bean = new IMRealTimeReport.LogsBean();
            bean.setAttributes(attributes);
            bean.setIndicator("im-http-request");
            bean.setTime(System.currentTimeMillis());
            // Keeps the in-memory real-time list at no more than 1000 entries by dropping the
            // oldest before adding.
            if (reportConfig.realTimeReport.getLogs().size() >= 1000) {
              reportConfig.realTimeReport.getLogs().remove(0);
            }
            reportConfig.realTimeReport.getLogs().add(bean);
            reportConfig.onRealTimeLogAdded();
          }

          if (reportConfig.periodicReportEnabled) {
            IMPeriodicReport report = new IMPeriodicReport();
            report.setIndicator("im-http-request");
            report.setTime(System.currentTimeMillis());
            // A fresh attribute map is built for this report, separate from the real-time one.
            Map attributes = reportConfig.createReportAttributes(cost);
            attributes.put("domain", domain);
            attributes.put("path", urlPath);
            attributes.put("status_code", Integer.valueOf(statusCode));
            report.setAttributes(attributes);
            // Periodic entries are appended as JSON to the PIM_REPORT file log rather than kept in
            // memory.
            FileLogger.write("PIM_REPORT", new Gson().toJson(report));
          }
        }
        // Stops on a 2xx response; an I/O error or non-2xx status leads to another try. E.g. three
        // 503 replies return the third 503, while an error followed by a 200 returns the 200,
        // since ioException is cleared at the start of each attempt.
        if ((ioException == null) && ((response == null) || (response.isSuccessful()))) {
          break;
        }
        retryCount++;
      }
      while (retryCount < 3);

      // After the last attempt its I/O error is thrown; if it got a response instead, that
      // response is returned even when unsuccessful.
      if (ioException != null) {
            throw ioException;
      }

      return response;
    }
  }

  /**
   * Accepts a server chain if either the platform trust store or the supplied manager accepts it.
   */
  public static final class CompositeTrustManager
    implements X509TrustManager
  {
    private X509TrustManager systemTrustManager;
    private X509TrustManager fallbackTrustManager;

    /**
     * The system manager comes from the platform default keystore via init with null; the given
     * manager serves only as the fallback.
     */
    public CompositeTrustManager(X509TrustManager pinned)
      throws KeyStoreException, NoSuchAlgorithmException
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

      factory.init((KeyStore)null);

      this.systemTrustManager = HttpClientFactory.findX509TrustManager(factory.getTrustManagers());

      this.fallbackTrustManager = pinned;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException
    {
      try
      {
        // Platform roots are tried first; only when they reject the chain is the fallback asked,
        // and its rejection propagates to fail the handshake.
        this.systemTrustManager.checkServerTrusted(chain, authType);
      } catch (CertificateException e) {
        this.fallbackTrustManager.checkServerTrusted(chain, authType);
      }
      PimLog.debug("MyTrustManager", "checkServerTrusted without host");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
      // Returns an empty issuer array on every call.
      return new X509Certificate[0];
    }
  }

  public static final class TrustAllManager
    implements X509TrustManager
  {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
      return new X509Certificate[0];
    }
  }
}
