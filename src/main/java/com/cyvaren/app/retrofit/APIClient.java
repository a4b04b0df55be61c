package com.cyvaren.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the school back-end, on the app's one HTTP client.
 */
public class APIClient {
    /**
     * The server setting: a system property holding the back-end's base URL.
     */
    public static final String SERVER_PROPERTY = "cyvaren.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/api/";

    private static Retrofit retrofit;
    private static OkHttpClient appClient;

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Synchronized, so callers on several threads share one Retrofit instead of each building
     * their own.
     */
    public static synchronized Retrofit getClient() {
        OkHttpClient client = CyvaRenApp.getInstance().getHttpClient();
        // The client is rebuilt when the app swaps its HTTP client or the server property changes.
        // Retrofit only accepts a base URL ending in "/", so the property must end in one too.
        if (retrofit == null || appClient != client
                || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            appClient = client;
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client.newBuilder().addInterceptor(APIClient::noConnection).build())
                    // Callbacks on the main thread, as Retrofit does on a device; it finds the
                    // platform from java.vm.name, which only a device's runtime sets to Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Without a network the request is not sent: it is answered on the device with the envelope's
     * no-connection status (status_code 1), which the screens check before anything else (the
     * attendance screens then keep what was not sent). ServerApi's own calls are not affected.
     */
    private static Response noConnection(Interceptor.Chain chain) throws IOException {
        if (NetworkConnectionsUtil.isConnected(CyvaRenApp.getInstance())) {
            return chain.proceed(chain.request());
        }
        // The code is 200 so Retrofit treats the reply as a success and runs it through the Gson
        // converter. The status_code of 1 inside the body is what marks it as offline.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("No connection")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"status_code\":1,\"message\":\"No Internet\"}"))
                .build();
    }
}
