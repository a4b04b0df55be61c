package com.cyvaren.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.truetime.RxBus;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the one HTTP client, which sends the code's fixed back-end hosts to the
 * configured server and reads world time from each reply's Date header for the clock check.
 */
public class CyvaRenApp extends Application {
    /**
     * Hosts that the code addresses directly; their requests go to the configured server.
     */
    private static final List<String> BACKEND_HOSTS = Arrays.asList("portal.example", "school-api.example", "school-app.example");
    /**
     * A device clock further than this from world time blocks the app.
     */
    private static final long MAX_TIME_GAP = 5 * 60 * 1000;

    /**
     * Set in onCreate; null before the application object is created.
     */
    private static CyvaRenApp instance;
    private OkHttpClient httpClient;
    /**
     * Written on OkHttp's network threads and read on the main thread, hence volatile.
     */
    private volatile long timeDiffInMili;

    public static CyvaRenApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so the later setup and the first screens can
        // already use getInstance and Constants.context.
        instance = this;
        Constants.context = this;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps one instance per process; a second application object reuses it.
        }
        // The attendance screens enqueue their upload work through WorkManager.getInstance().
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // one WorkManager per process, as for Picasso
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Started, not yet stopped activities; only touched on the main thread, where these
            // callbacks run.
            private int started;

            /**
             * The app coming to the foreground (its first started activity) is an ON_START.
             */
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The post-increment compares the count from before this start, so only the step
                // from 0 to 1 fires, not moves between screens.
                if (started++ == 0) {
                    RxBus.getInstance().send(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Getting back to 0 lets the next return to the foreground fire ON_START again.
                started--;
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Synchronized so two threads asking at once still build a single client.
     */
    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // Requests to any other host go out unchanged.
                        if (BACKEND_HOSTS.contains(request.url().host())) {
                            request = request.newBuilder().url(toServer(request.url())).build();
                        }
                        Response response = chain.proceed(request);
                        // Null when the reply has no Date header or it cannot be parsed; the
                        // previous difference then stays.
                        Date worldTime = response.headers().getDate("Date");
                        if (worldTime != null) {
                            // Positive when the device is ahead: a device 6 minutes fast gives
                            // about 360000, over the 300000 limit.
                            timeDiffInMili = System.currentTimeMillis() - worldTime.getTime();
                            // The interceptor runs on a network thread; posting to the main looper
                            // hands the time to RxBus subscribers on the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> RxBus.getInstance().send(worldTime));
                        }
                        return response;
                    })
                    .build();
        }
        return httpClient;
    }

    /**
     * https://portal.example/api/x/y?q=1 becomes {server}x/y?q=1.
     */
    private static HttpUrl toServer(HttpUrl url) {
        // Only a leading "/api/" is dropped, then a leading "/": "/api/x/y" and "/x/y" both give
        // "x/y".
        String path = url.encodedPath().replaceFirst("^/api/", "").replaceFirst("^/", "");
        // The path is appended as text, so the base URL has to end with "/".
        HttpUrl server = HttpUrl.parse(APIClient.getBaseUrl() + path);
        return server.newBuilder().encodedQuery(url.encodedQuery()).build();
    }

    /**
     * Device time less world time, as of the last server reply.
     */
    public long getTimeDiffInMili() {
        return timeDiffInMili;
    }

    public boolean isTimeGapExist() {
        // Both directions count, and a gap of exactly MAX_TIME_GAP does not.
        return Math.abs(timeDiffInMili) > MAX_TIME_GAP;
    }
}
