/*
 * OkHttp interceptor that sends the request once and, if that fails because the host could not be
 * resolved, sends it again a limited number of times. doRequest catches every exception into
 * lastException and returns null, and intercept reads that field to decide whether to retry or
 * throw.
 */
package com.cyvaren.app.server;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkRetryInterceptor implements Interceptor {

    static final int MAX_TRY_COUNT = 3;

  /**
   * Set only when proceed throws.
   */
  private Exception lastException;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      Response response = doRequest(chain, request);
      // With the <= test, tryCount runs from 0 to 3, so up to four retries can follow the first
      // attempt.
      int tryCount = 0;
      // retry only while the host could not be resolved
      while (response == null && tryCount <= MAX_TRY_COUNT) {
          if (lastException == null || (!(lastException instanceof UnknownHostException))) {
              break;
          }
          String url = request.url().toString();
          request = request.newBuilder().url(url).build();
          response = doRequest(chain, request);
          tryCount++;
      }
      if (response == null) {
          if (lastException != null) {
              // Wraps the cause of the stored exception, not the exception itself.
              throw new IOException(lastException.getCause());
          } else {
              throw new IOException();
          }

      }
      return response;
  }
   
    private Response doRequest(Interceptor.Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            lastException = e;
        }
        return response;
    }

}
