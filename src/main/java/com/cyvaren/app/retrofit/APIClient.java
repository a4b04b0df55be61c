package com.cyvaren.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.CyvaRenApp;

import okhttp3.OkHttpClient;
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

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static synchronized Retrofit getClient() {
        OkHttpClient client = CyvaRenApp.getInstance().getHttpClient();
        if (retrofit == null || retrofit.callFactory() != client
                || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    // Callbacks on the main thread, as Retrofit does on a device; it finds the
                    // platform from java.vm.name, which only a device's runtime sets to Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
